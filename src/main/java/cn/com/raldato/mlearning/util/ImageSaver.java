/*
 * Saves one image for the page on a new background thread. A data URL is decoded in place; any
 * other URL is fetched with OkHttp, adding the token header when one is given. The bytes go to
 * saveBytes, which writes a new gallery item. The result goes back through a main-thread Handler,
 * and any IO or runtime failure along the way ends as false.
 */
package cn.com.raldato.mlearning.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import cn.com.raldato.mlearning.jsbridge.WebConstants;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves an image from the page to the gallery (MediaStore, Pictures/&lt;app&gt;). The page gives {"url": ...}: an http(s)
 * URL fetched with the user's token (header "token"), or a data:image/...;base64 URL. The callback gets true / false
 * on the main thread.
 */
public class ImageSaver {
    /**
     * One client is shared by all calls, so its connections and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void saveImageFromUrl(Activity activity, String token, JSONObject params, WebConstants.ResultCallback callback) {
        // Null params or a missing url leave ok false, so the callback gets false.
        final String url = params == null ? null : params.getString("url");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok = false;
            try {
                if (url != null && url.startsWith("data:image")) {
                    int comma = url.indexOf(',');
                    // The type runs from after "data:" (5 characters) to the first ';' or, failing
                    // that, the comma; "data:image/png;base64,..." gives "image/png".
                    String mime = url.substring(5, url.indexOf(';') > 0 ? url.indexOf(';') : comma);
                    // Invalid Base64 throws IllegalArgumentException, which the catch below turns
                    // into false.
                    ok = saveBytes(activity, Base64.decode(url.substring(comma + 1), Base64.DEFAULT), mime);
                } else if (url != null) {
                    Request.Builder request = new Request.Builder().url(url).get();
                    if (token != null) {
                        request.header("token", token);
                    }
                    try (Response response = CLIENT.newCall(request.build()).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            // A response without Content-Type is treated as JPEG; parameters such
                            // as "; charset" are stripped in saveBytes.
                            String mime = response.header("Content-Type", "image/jpeg");
                            ok = saveBytes(activity, response.body().bytes(), mime);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                ok = false;
            }
            final boolean result = ok;
            // The callback always runs on the main thread, whatever the outcome.
            main.post(() -> {
                if (callback != null) {
                    callback.accept(result);
                }
            });
        }).start();
    }

    /** Writes the image bytes as a new gallery item; false when the media store refuses it. */
    private static boolean saveBytes(Activity activity, byte[] bytes, String mime) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        // A missing or non-image type is stored as JPEG.
        if (mime == null || !mime.startsWith("image/")) {
            mime = "image/jpeg";
        }
        int semi = mime.indexOf(';');
        if (semi > 0) {
            mime = mime.substring(0, semi);
        }
        // The extension is the subtype: "image/png" gives "IMG_<millis>.png".
        String name = "IMG_" + System.currentTimeMillis() + "." + mime.substring("image/".length());
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        // From Android 10 the item is filed under Pictures/<package> and stays pending, hidden
        // from other apps, until its bytes are written. Before that, the file is written directly
        // to the public Pictures folder and registered by its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + activity.getPackageName());
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getPackageName());
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            values.put(MediaStore.Images.Media.DATA, file.getPath());
        }
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        // The bytes go through the resolver, and clearing IS_PENDING then makes the item visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    return false;
                }
                out.write(bytes);
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
        return true;
    }
}
