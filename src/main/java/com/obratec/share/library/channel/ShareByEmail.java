/*
 * Shares by email. It parses the JSON payload and builds a mailto intent addressed to the optional
 * email field, with the title as the subject. ShareBySystem.send then launches the intent and
 * reports the result to the listener.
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
 * Email share channel; construction only forwards the context to ShareHandler.
 */
public class ShareByEmail extends ShareHandler {
    public ShareByEmail(Context context) {
        super(context);
    }


    @Override
    public void share(String data, ShareListener listener) {
        JSONObject json = JSONObject.parseObject(data);
        String email = json.getString("email");
        // A missing email gives a bare "mailto:", so the user picks the recipient in the mail app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, json.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, ShareBySystem.textOf(json));
        ShareBySystem.send(context, intent, ShareHandlerActivity.CHANNEL_EMAIL, listener);
    }
}
