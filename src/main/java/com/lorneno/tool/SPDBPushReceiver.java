/*
 * Turns each opened push message into a local notification that launches WebActivity on a landing
 * page. showNotification parses the JSON payload for the title, message and landing address, and
 * stores the raw payload in the launch intent. handleClickIntent later reads that payload back to
 * record the open. Click and registration callbacks are ignored.
 */
package com.lorneno.tool;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.activity.WebActivity;

import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.Utils;
import com.raldato.push.MixPushManager;
import com.raldato.push.MixPushMessageReceiver;

import org.json.JSONObject;

public class SPDBPushReceiver extends MixPushMessageReceiver{
    /**
     * Intents without the data extra are skipped, so only launches carrying a payload record an
     * open.
     */
    public static  void  handleClickIntent(Activity activity,Intent intent){
        String data =intent.getStringExtra("data");
        if(data!=null) {
            MixPushManager.recordOpenPush(activity,data);
        }
    }
    public SPDBPushReceiver() {
        super();
    }

    @Override
    public void onNotificationClicked(Context context, String title, int type) {
    }

    @Override
    public void onNotificationOpened(Context context, String json) {
        showNotification(context,json);
    }

    @Override
    public void onRegisterResult(Context context, String token, int type) {
    }

    public  void showNotification(Context c, String content) {
        try {
            JSONObject payload = new JSONObject(content);
            String title = payload.optString("title");
            String msg = payload.optString("msg");
             // extras arrives as a nested JSON string, so it is parsed separately; if it is
             // missing or malformed, the parse throws, the exception is caught below, and no
             // notification is shown.
             JSONObject extras = new JSONObject(payload.optString("extras"));
            String landPageUrl =  extras.optString("landPageUrl");
            Intent intent=new Intent(c,WebActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(landPageUrl));
            // handleClickIntent sends the open receipt from this
            intent.putExtra("data", content);
            // Request code 0 with FLAG_UPDATE_CURRENT makes each new push overwrite the extras of
            // the previous pending intent; FLAG_IMMUTABLE is required on newer Android versions.
            PendingIntent pendingIntent= PendingIntent.getActivity(c,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The fixed id 1 makes each push replace the previous notification instead of
            // stacking.
            NotificationUtils.notify( 1, new Utils.Consumer<NotificationCompat.Builder>() {
                @Override
                public void accept(NotificationCompat.Builder builder) {
                    builder.setSmallIcon(R.mipmap.logopro);
                    builder.setContentTitle(title);
                    builder.setContentText(msg);
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);
                    builder.setPriority(android.app.Notification.PRIORITY_DEFAULT);

                }
            });
        } catch (Exception e) {
            // Any parse or notification failure is only logged.
            e.printStackTrace();
        }
    }
}
