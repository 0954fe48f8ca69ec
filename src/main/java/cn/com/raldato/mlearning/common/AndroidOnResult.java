/*
 * Passes activity results back to the embedded web page. The constructor keeps only weak
 * references to the AgentWeb instance and the activity, so holding this object does not keep them
 * alive. onActivityResult first gives every result to SimpleRxGalleryFinal, then branches on the
 * request code. A scan, request 11016 or a successful 2404 camera result builds a payload and, if
 * the AgentWeb is still reachable, calls a named JavaScript function with the string from
 * NactiveToJsUtils.JSResult.getSuc. Request 20112 goes to ShareCallBack instead of the page.
 */
package cn.com.raldato.mlearning.common;

import android.app.Activity;
import android.content.Intent;

import cn.com.raldato.mlearning.utils.FileUtils;
import cn.com.raldato.mlearning.utils.SimpleRxGalleryFinal;
import cn.com.raldato.mlearning.utils.share.ShareCallBack;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorneno.web.AgentWeb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class AndroidOnResult {

    private WeakReference<AgentWeb> mReference;
    private WeakReference<Activity> mActivityWeakReference;

    public AndroidOnResult(AgentWeb agentWeb, Activity activity) {

        mReference = new WeakReference<>(agentWeb);
        mActivityWeakReference = new WeakReference<>(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SimpleRxGalleryFinal.get().onActivityResult(requestCode, resultCode, data);

        // A cancelled scan leaves out as the empty string.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            //扫码请求返回
            String out = "";
            if (resultCode == Activity.RESULT_OK) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (intentResult != null && intentResult.getContents() != null) {
                    out = intentResult.getContents();
                }
            }
            //没有字符返回，界面不回调用
            if (!StringUtil.isBlank(out) && mReference.get() != null) {
                mReference.get().getJsAccessEntrace().
                        quickCallJs("Scan", NactiveToJsUtils.JSResult.getSuc(null, out));
            }

        }else if (requestCode == 20112){
            //分享回调
            if (data != null){
                // If either extra is absent, -1 is passed on for it.
                int channel = data.getIntExtra("extra_show_channel",-1);
                int status= data.getIntExtra("extra_share_status",-1);
                new ShareCallBack().onShareCallback(channel, status);
            }
        }else if(requestCode == 11016 && data != null){
            // The payload carries status, datas and location, wrapped under data by getSuc.
            JSONObject object = new JSONObject();
            object.put("status",data.getStringExtra("status"));
            ArrayList<Object> d = new ArrayList<>();
            ArrayList<String> res = data.getStringArrayListExtra("datas");
            String location = data.getStringExtra("location");
            int len = res.size();
            // Each element of datas is a JSON string that is parsed into an object, so the page
            // receives nested JSON rather than quoted strings.
            for (int i = 0; i < len; i++) {
                String dd = res.get(i);
                d.add(JSONObject.parse(dd));
            }
            object.put("datas",d);
            object.put("location",location);

            if (mReference.get() != null) {
                mReference.get().getJsAccessEntrace().
                        quickCallJs("ExitInAppBrowser", NactiveToJsUtils.JSResult.getSuc(null, object));
            }
        }else if(requestCode ==2404 && resultCode == Activity.RESULT_OK){
            //调用相机代码
            List<Map> pathList = new ArrayList<>();
            // The page gets a one-element list whose map holds the file path taken from the result
            // Uri and that file's image as base64 from FileUtils.
            Map<String,Object> res = new HashMap<>();
            res.put("path",data.getData().getPath());
            res.put("base64String",FileUtils.getImageBase64String(data.getData().getPath()));
            pathList.add(res);
            if (mReference.get() != null) {
                mReference.get().getJsAccessEntrace().
                        quickCallJs("Cameras", NactiveToJsUtils.JSResult.getSuc(null, pathList));
            }
        }
    }
}
