/*
 * Routes results of activities started on behalf of a web page back into that page. Every result
 * first goes to the shared ActivityResultHub. The request code is then matched against scan,
 * share, in-app browser and image picker cases, and the matching branch turns the returned intent
 * into a payload for a named JavaScript function. The AgentWeb is held only weakly, so each branch
 * that calls JavaScript first checks it is still alive and silently drops the result if not.
 */
package cn.com.raldato.mlearning.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.raldato.mlearning.common.NactiveToJsUtils;
import cn.com.raldato.mlearning.util.ActivityResultHub;
import cn.com.raldato.mlearning.util.FileUtils;
import cn.com.raldato.mlearning.util.share.ShareStatusReporter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorneno.web.AgentWeb;
import com.obratec.share.library.ShareHandlerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责处理 onActivityResult 中的各种分支逻辑
 */
public class ActivityResultHandler {
    /**
     * A weak reference, so this handler does not keep the AgentWeb reachable once nothing else
     * refers to it.
     */
    private WeakReference<AgentWeb> agentWebRef;

    public ActivityResultHandler(AgentWeb agentWeb, Activity context) {
        this.agentWebRef = new WeakReference<>(agentWeb);
    }

    /**
     * 统一处理 Activity 结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Runs for every request code, before the branches below. Hub listeners therefore also see
        // results that are handled here.
        ActivityResultHub.getInstance().dispatchResult(requestCode, resultCode, intent);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Stays empty when the scan was cancelled or returned no contents, and then nothing
            // reaches the page. "Scan" is called only for a successful, non-empty scan.
            String scanContents = "";
            if (resultCode == Activity.RESULT_OK) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (result != null && result.getContents() != null) {
                    scanContents = result.getContents();
                }
            }
            if (!TextUtils.isEmpty(scanContents)) {
                if (agentWebRef.get() == null) {
                    return;
                }
                agentWebRef.get().getJsAccessEntrace().quickCallJs("Scan", NactiveToJsUtils.JSResult.getSuc(null, scanContents));
            }
        } else if (requestCode == 20112) {
            if (intent != null) {
                // The share outcome is reported whatever resultCode is. A missing extra is
                // reported as -1 for the channel or the status.
                int channelId = intent.getIntExtra(ShareHandlerActivity.EXTRA_SHOW_CHANNEL, -1);
                // 分享状态
                int shareStatus = intent.getIntExtra(ShareHandlerActivity.EXTRA_SHARE_STATUS, -1);
                new ShareStatusReporter().report(channelId, shareStatus);
            }
        } else if (requestCode == 11016) {
            if (null != intent) {
                // The payload sent to "ExitInAppBrowser" has the shape {"status": ..., "datas":
                // [...], "location": ...}. It is sent for any resultCode, as long as an intent
                // came back.
                JSONObject returnData = new JSONObject();
                returnData.put("status", intent.getStringExtra("status"));
                List<Object> datas = new ArrayList<>();
                List<String> savedDatas = intent.getStringArrayListExtra("datas");
                String location = intent.getStringExtra("location");
                int cnt = savedDatas.size();
                for (int i = 0; i < cnt; i++) {
                    // Each saved entry is JSON text parsed into an object or array, so the page
                    // receives structured data rather than strings. For example, the entry
                    // "{\"id\":1}" becomes {"id":1} in datas.
                    datas.add(JSON.parse(savedDatas.get(i)));
                }
                returnData.put("datas", datas);
                returnData.put("location", location);
                if (agentWebRef.get() == null) {
                    return;
                }
                agentWebRef.get().getJsAccessEntrace().quickCallJs("ExitInAppBrowser", NactiveToJsUtils.JSResult.getSuc(null, returnData));
            }
        } else if (requestCode == ImagePicker.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 接收到拍照返回数据
            List<Map<String, String>> responseList = new ArrayList<>();
            Map<String, String> pathMap = new HashMap<>();
            // 读取并转换文件
            pathMap.put("path", intent.getData().getPath());
            // The same file path is read and Base64-encoded, so "Cameras" receives a one-element
            // list [{path, base64String}].
            pathMap.put("base64String", FileUtils.imageToBase64(intent.getData().getPath()));
            responseList.add(pathMap);
            if (agentWebRef.get() == null) {
                return;
            }
            agentWebRef.get().getJsAccessEntrace().quickCallJs("Cameras", NactiveToJsUtils.JSResult.getSuc(null, responseList));
        }
    }
}
