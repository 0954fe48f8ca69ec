/*
 * Gathers the app version and Build fields into a map and writes them, with an exception's stack
 * traces, to a timestamped log file on external storage (logException). Separately, report and
 * postLog post a message to the app service URL as form parameters. The two paths share no state.
 * postLog fills the static requestParams map, overwriting the same three keys on every call.
 */
package cn.com.raldato.mlearning.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.http.HttpCallbackAdapter;
import cn.com.raldato.mlearning.http.HttpUtils;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashLogger {

    private static Map<String, String> requestParams = new HashMap<>();
    /**
     * Read by index: entries 0 and 2 are parameter names whose values are entries 1 and 3, entry 4
     * is the parameter carrying the JSON, and entries 5 to 7 are the JSON keys.
     */
    private static final String[] logKeys = new String[]{"className", "ContentService", "method", "errorLog", "param", "content", "version", "type"};

    public static void collectDeviceInfo(Context ctx, Map<String, String> info) {

        // When the package is not found, the version entries are simply left out of the map.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                info.put("versionName", versionName);
                info.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Build fields are static, so get(null) reads them; a field whose value is null or
                // unreadable throws and is skipped, so only fields with values end up in the map.
                info.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {

            }
        }
    }

    public static void report(String token, Context context, String msg) {
        String url = WebConstants.getAppServiceUrl();
        postLog(url, token, context, msg);
    }

    public static void postLog(String url, String token, Context context, String msg) {
        JSONObject content = new JSONObject();
        content.put(logKeys[5], msg);
        content.put(logKeys[6], SystemInfo.getInstance().getState().getMobileVersion());
        content.put(logKeys[7], SystemInfo.getInstance().getState().getDeviceType());
        // Sends className=ContentService, method=errorLog and param, which holds the JSON with the
        // message, mobile version and device type.
        requestParams.put(logKeys[0], logKeys[1]);
        requestParams.put(logKeys[2], logKeys[3]);
        requestParams.put(logKeys[4], content.toJSONString());
        // The server answer is ignored; only onError defers to the adapter's own handling.
        HttpUtils.postInternal(
                url,
                null,
                token,
                requestParams,
                context,
                new HttpCallbackAdapter() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onResult(String result, String token) {
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                }
        );
    }

    private static String saveLog(Exception ex, Map<String, String> deviceInfos) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfos.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);

        // After the full trace of ex, each cause down the chain is printed again as its own trace,
        // outermost first.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = System.currentTimeMillis();
            // Colons from Date.toString are replaced so the time fits in a file name, and the
            // millisecond timestamp keeps names apart within the same second.
            String fileName = "Examplebank-logger-" + new Date().toString().replace(':', '-') + "-" + timestamp + ".log";
            String path = Environment.getExternalStorageDirectory() + "/cn.com.raldato.mlearning/logs/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
                fos.write(sb.toString().getBytes());
            }

            // Any failure in creating the folder or writing the file yields null instead of an
            // exception; logException ignores the returned name either way.
            return fileName;
        } catch (Exception e) {

        }

        return null;
    }

    public static void logException(Context ctx, Exception ex) {
        Map<String, String> infos = new HashMap<String, String>();
        collectDeviceInfo(ctx, infos);
        saveLog(ex, infos);
    }
}
