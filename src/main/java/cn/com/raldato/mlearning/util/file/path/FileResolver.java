package cn.com.raldato.mlearning.util.file.path;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * The local file a page names: an absolute path (or file: URL) as it is; a relative path inside the app's files
 * folder, with the page's "assets/" folder mapped to "spdbassets/" as JsBridge maps it.
 */
public class FileResolver {

    public static File getFile(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(Utils.getApp().getFilesDir(), path.replace("assets/", "spdbassets/"));
    }
}
