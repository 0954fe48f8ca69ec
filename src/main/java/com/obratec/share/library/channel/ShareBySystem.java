/*
 * Shares plain text through the system chooser. It also holds helpers that the email and SMS
 * channels reuse: textOf builds the message body from the payload, and send launches an intent and
 * reports status 1 or 2 to the listener.
 */
package com.obratec.share.library.channel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.obratec.share.library.ShareHandlerActivity;
import com.obratec.share.library.callback.ShareListener;
import com.obratec.share.library.handler.ShareHandler;

/**
 * System share channel; construction only forwards the context to ShareHandler.
 */
public class ShareBySystem extends ShareHandler {
    public ShareBySystem(Context context) {
        super(context);
    }

    @Override
    public void share(String data, ShareListener listener) {
        JSONObject json = JSONObject.parseObject(data);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, json.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, textOf(json));
        // The chooser makes the user pick an app each time, and the title also serves as the
        // chooser's title.
        send(context, Intent.createChooser(intent, json.getString("title")), ShareHandlerActivity.CHANNEL_SYSTEM, listener);
    }

    /** "text", else description and url, one a line */
    static String textOf(JSONObject json) {
        // For example, text "a" with url "u" gives "a"; description "d" with url "u" gives "d", a
        // newline, then "u"; if none of the keys is present, the result is an empty string.
        if (json.getString("text") != null) return json.getString("text");
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"description", "url"}) {
            if (json.getString(key) == null) continue;
            if (text.length() > 0) text.append('\n');
            text.append(json.getString(key));
        }
        return text.toString();
    }

    /** hands the intent to the system: shared (1) once an app takes it, failed (2) when none can */
    static void send(Context context, Intent intent, int channel, ShareListener listener) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Status 1 only means that an activity started, not that the user finished sharing.
        int status = 1;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            status = 2;
        }
        if (listener != null) listener.onShareResult(channel, status);
    }
}
