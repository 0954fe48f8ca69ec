/*
 * Reads and copies app files. Assets are read through the AssetManager, and text under filesDir is
 * read as UTF-8, giving "" on failure. Copies stream through one 8 KB buffer. getMimeType asks the
 * platform first and falls back to a few web suffixes, then to octet-stream.
 */
package cn.com.raldato.mlearning.util;

import android.content.Context;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.data.entity.BaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** Files of the app: bundled assets, files under filesDir, copies. */
public class FileUtils {

    /** Copies a bundled asset to dest (folders made); a failure is logged. */
    public static void copyAsset(Context context, String asset, String dest) {
        File target = new File(dest);
        // Missing parent folders are created so the output stream can open.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            // The error is only logged; the caller is not told.
            Logger.debug("copyAsset " + asset, e);
        }
    }

    /** A copy onto the file itself (a download that already lands at dest) leaves it as it is. */
    public static void copyFile(String src, String dest) throws IOException {
        File target = new File(dest);
        // Opening the output would truncate the file before it is read, so the same file under two
        // paths is left alone. Canonical paths resolve ".." and symlinks.
        if (new File(src).getCanonicalPath().equals(target.getCanonicalPath())) {
            return;
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // Unlike copyAsset, errors go to the caller.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    public static String getMimeType(String path) {
        // For "css/main.css?v=2" the query is dropped, giving the extension "css" and then
        // "text/css".
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(path);
        }
        // These suffixes cover types that the platform tables may not map; anything else becomes
        // octet-stream.
        if (type == null) {
            String lower = path.toLowerCase();
            if (lower.endsWith(".js")) {
                type = "application/javascript";
            } else if (lower.endsWith(".css")) {
                type = "text/css";
            } else if (lower.endsWith(".json")) {
                type = "application/json";
            } else if (lower.endsWith(".svg")) {
                type = "image/svg+xml";
            } else {
                type = "application/octet-stream";
            }
        }
        return type;
    }

    public static boolean exists2(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    public static String assetUrl(String rel) {
        return "file:///android_asset/" + rel;
    }

    /** The asset's text, "" when it cannot be read. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        } catch (IOException e) {
            Logger.debug("readAsset " + name, e);
            return "";
        }
    }

    /** A text file under the app's files folder, "" when missing. */
    public static String readAppFile(String pathUnderFilesDir) {
        // "a.json" and "/a.json" both become filesDir + "/a.json".
        String path = pathUnderFilesDir.startsWith("/") ? pathUnderFilesDir : "/" + pathUnderFilesDir;
        return readTextFile(MLearning.getAppContext().getFilesDir().getPath() + path);
    }

    /** A text file, "" when missing or unreadable. */
    public static String readTextFile(String path) {
        File file = new File(path);
        // A directory also fails isFile and gives "".
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return "";
        }
    }

    /** The version of the web bundle in filesDir/spdbassets/static/appinfo.json. */
    public static String getWebAppVersion() {
        return new BaseInfo().getOfflineVersion();
    }

    /** The file as Base64 (no line breaks), null when it cannot be read. */
    public static String imageToBase64(String path) {
        // The whole file is held in memory before encoding.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // read returns -1 at the end; the streams are closed by the callers' try-with-resources,
        // not here.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
