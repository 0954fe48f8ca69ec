package cn.com.raldato.mlearning.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK (external files Download folder, where common.AssetUtils saves it; utils.ApkInstaller
 * downloads into filesDir) to the system installer through the app's FileProvider.
 */
public class InstallHelper {

    /**
     * @param fileName     APK name in the Download folder, or an absolute path
     * @param finishAfter  finish the calling activity once the installer is started
     * @return false when the file is missing or no installer answers
     */
    public static boolean install(Activity activity, String fileName, boolean finishAfter) {
        File apk = new File(fileName);
        if (!apk.isAbsolute()) {
            apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        }
        if (!apk.exists()) {
            apk = new File(activity.getFilesDir(), fileName);
        }
        if (!apk.exists()) {
            return false;
        }
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            return false;
        }
        if (finishAfter) {
            activity.finish();
        }
        return true;
    }
}
