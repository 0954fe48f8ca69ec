/*
 * Runs one version check for each start command. When the reply flags the app or the web bundle,
 * it rebroadcasts both flags, the two URLs and the web version as one JSON string extra, delivered
 * only inside this package, and then stops itself.
 */
package cn.com.raldato.mlearning.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.raldato.mlearning.http.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Started by WebActivity: asks the server for the app and web-bundle versions and, when either
 * needs an update, tells WebActivity through the broadcast it listens for.
 */
public class CheckUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service stays started until this callback calls stopSelf.
        HttpUtils.checkVersion((body, tag) -> {
            JSONObject reply = JSON.parseObject(body);
            // getBooleanValue gives false for a missing key, so an absent flag counts as no
            // update.
            boolean appUpdate = reply.getBooleanValue("appNeedUpdate");
            boolean webUpdate = reply.getBooleanValue("jsNeedUpdate");
            if (appUpdate || webUpdate) {
                JSONObject message = new JSONObject();
                message.put("appUpdate", appUpdate);
                message.put("webUpdate", webUpdate);
                message.put("appUrl", reply.getString("appUrl"));
                message.put("webUrl", reply.getString("webUrl"));
                message.put("webVersion", reply.getString("webVersion"));
                Intent update = new Intent("cn.com.raldato.mlearnging.CheckUpdateBroadCast");
                // setPackage limits delivery to receivers in this app.
                update.setPackage(getPackageName());
                update.putExtra("cn.com.raldato.mlearning.MESSAGE", message.toJSONString());
                sendBroadcast(update);
            }
            // Stops only if no later start command has arrived since this one.
            stopSelf(startId);
        });
        // If the process dies before the reply, the system does not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
