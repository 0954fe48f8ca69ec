/*
 * Shares text by SMS. It parses the payload and builds an smsto intent for the optional phone
 * field, with the composed text as sms_body. ShareBySystem.send then launches the intent and
 * reports the result.
 */
package com.obratec.share.library.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.obratec.share.library.ShareHandlerActivity;
import com.obratec.share.library.callback.ShareListener;
import com.obratec.share.library.handler.ShareHandler;

/**
 * SMS share channel; construction only forwards the context to ShareHandler.
 */
public class ShareBySms extends ShareHandler {
    public ShareBySms(Context context) {
        super(context);
    }

    @Override
    public void share(String data, ShareListener listener) {
        JSONObject json = JSONObject.parseObject(data);
        String phone = json.getString("phone");
        // With no phone, the URI is a bare "smsto:", which leaves the recipient to the messaging
        // app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", ShareBySystem.textOf(json));
        ShareBySystem.send(context, intent, ShareHandlerActivity.CHANNEL_SMS, listener);
    }
}
