package cn.com.raldato.mlearning.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obratec.share.library.util.ShareConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享结果的回调入口：微信以 <包名>.wxapi.WXEntryActivity 回传结果，
 * 此处转为 WeChatShare 等待的 WEIXIN_CALLBACK 广播。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, ShareConfig.getWeChatAppId(this)).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(getPackageName() + ".share.action.WEIXIN_CALLBACK");
        intent.setPackage(getPackageName());
        intent.putExtra("weixin_result", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
