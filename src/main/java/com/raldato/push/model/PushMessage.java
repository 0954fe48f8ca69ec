/*
 * Converts one pushed message between JSON text and public fields. fromJson reads each key with
 * optString or optInt, so a missing key becomes an empty string or 0 rather than an error. toJson
 * writes the same eleven keys back under the same names, with appId under "appid".
 */
package com.raldato.push.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message pushed over the long connection (command 2005), as acknowledged with 2006.
 */
public final class PushMessage {
    public String appId;
    public String title;
    public String payload;
    public String packageName;
    public String echo;
    public String flowId;
    public String extras;
    public String msgId;
    public String callbackParam;
    public int msgType;
    public int deviceTokenSrc;

    /**
     * Throws only when the text is not a JSON object. For example, {"msgId":"7"} gives msgId "7",
     * title "" and msgType 0.
     */
    public static PushMessage fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        PushMessage message = new PushMessage();
        message.appId = object.optString("appid");
        message.title = object.optString("title");
        message.payload = object.optString("payload");
        message.packageName = object.optString("packageName");
        message.echo = object.optString("echo");
        message.flowId = object.optString("flowId");
        message.extras = object.optString("extras");
        message.msgId = object.optString("msgId");
        message.callbackParam = object.optString("callbackParam");
        message.msgType = object.optInt("msgType");
        message.deviceTokenSrc = object.optInt("deviceTokenSrc");
        return message;
    }

    /** A null message (the received body did not parse) gives "{}", so the ack still goes out. */
    public static String toJson(PushMessage message) {
        JSONObject object = new JSONObject();
        if (message == null) {
            return object.toString();
        }
        try {
            // JSONObject.put with a null value removes the key, so a null field is left out of the
            // output instead of being written as null.
            object.put("appid", message.appId);
            object.put("title", message.title);
            object.put("payload", message.payload);
            object.put("packageName", message.packageName);
            object.put("echo", message.echo);
            object.put("flowId", message.flowId);
            object.put("extras", message.extras);
            object.put("msgId", message.msgId);
            object.put("callbackParam", message.callbackParam);
            // The two ints are always written, so a message built by fromJson from text without
            // them comes back with 0 for each.
            object.put("msgType", message.msgType);
            object.put("deviceTokenSrc", message.deviceTokenSrc);
        } catch (JSONException e) {
            // On an exception the keys already put are still returned in the string below.
            e.printStackTrace();
        }
        return object.toString();
    }
}
