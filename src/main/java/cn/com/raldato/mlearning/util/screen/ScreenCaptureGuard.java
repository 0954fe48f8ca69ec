/*
 * Detects new screenshots while started. start registers an observer on the external and the
 * internal image tables, and each change on either runs checkNewest on the main-thread handler.
 * checkNewest reads the newest row by DATE_ADDED and calls the listener when that row is at most
 * 10 seconds old, differs from the last reported path and contains a screenshot keyword. Calling
 * start twice registers only once, and stop does nothing when not started.
 */
package cn.com.raldato.mlearning.util.screen;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the MediaStore image tables while started and tells its listener when a new screenshot appears
 * (a row added in the last few seconds whose path or name says "screenshot").
 */
public class ScreenCaptureGuard {
    public interface CaptureListener {
        void onCapture(String path);
    }

    private static final long MAX_AGE_SECONDS = 10;
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture",
            "screen_capture", "screencap", "截屏", "截图"};

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CaptureListener listener;
    private ContentObserver externalObserver;
    private ContentObserver internalObserver;
    /**
     * Last path reported; keeps a row that triggers more than one change from reaching the
     * listener twice.
     */
    private String lastPath;

    private ScreenCaptureGuard(Activity activity) {
        this.activity = activity;
    }

    public static ScreenCaptureGuard attach(Activity activity) {
        return new ScreenCaptureGuard(activity);
    }

    public void setCaptureListener(CaptureListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Already started: registering again would add duplicate observers.
        if (externalObserver != null) {
            return;
        }
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        // The true flag also delivers changes to rows under each table URI.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
    }

    public void stop() {
        if (externalObserver != null) {
            activity.getContentResolver().unregisterContentObserver(externalObserver);
            activity.getContentResolver().unregisterContentObserver(internalObserver);
            externalObserver = null;
            internalObserver = null;
        }
    }

    private void checkNewest(Uri table) {
        String path = null;
        long added = 0;
        // RELATIVE_PATH exists only from Android 10, so it is requested only there.
        String[] columns = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.RELATIVE_PATH}
                : new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = activity.getContentResolver().query(table, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            path = cursor.getString(0);
            // When DATA is null, the path is built from RELATIVE_PATH and DISPLAY_NAME, for
            // example "Pictures/Screenshots/" plus "Screenshot_1.png"; before Android 10 this is
            // just the name.
            if (path == null) {
                String relative = columns.length > 3 ? cursor.getString(3) : null;
                path = (relative == null ? "" : relative) + cursor.getString(1);
            }
            added = cursor.getLong(2);
        } catch (RuntimeException e) {
            // no read permission for the media tables, or no media provider
            return;
        }
        // DATE_ADDED is in seconds, so now is converted too: with added at 1000, a now of 1008
        // passes and 1011 is too old.
        long now = System.currentTimeMillis() / 1000;
        if (path == null || path.equals(lastPath) || Math.abs(now - added) > MAX_AGE_SECONDS || !isScreenshot(path)) {
            return;
        }
        lastPath = path;
        if (listener != null) {
            listener.onCapture(path);
        }
    }

    private static boolean isScreenshot(String path) {
        // Lower-casing lets "Screenshot_1.png" match "screenshot".
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri table;

        MediaObserver(Uri table) {
            // Passing the main-thread handler makes onChange, and with it the query and the
            // listener, run on the main thread.
            super(handler);
            this.table = table;
        }

        @Override
        public void onChange(boolean selfChange) {
            checkNewest(table);
        }
    }
}
