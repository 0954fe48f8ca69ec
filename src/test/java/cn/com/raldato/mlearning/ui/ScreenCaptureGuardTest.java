package cn.com.raldato.mlearning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import cn.com.raldato.mlearning.util.screen.ScreenCaptureGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenCaptureGuardTest {
    /** The media store: its newest image row is whatever the test put in `newest`. */
    public static class FakeMediaProvider extends ContentProvider {
        static String newest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media.DATA: row[i] = newest; break;
                    case MediaStore.Images.Media.DATE_ADDED: row[i] = System.currentTimeMillis() / 1000; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<String> captures = new ArrayList<>();

    private Activity startGuard() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenCaptureGuard guard = ScreenCaptureGuard.attach(activity);
        guard.setCaptureListener(captures::add);
        guard.start();
        return activity;
    }

    private static void newImage(Activity activity, String path) {
        FakeMediaProvider.newest = path;
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newScreenshotRowIsReported() {
        Activity activity = startGuard();
        newImage(activity, "/storage/emulated/0/Pictures/Screenshots/Screenshot_20240101.png");
        assertEquals(1, captures.size());
        assertTrue(captures.get(0).endsWith("Screenshot_20240101.png"));
    }

    @Test
    public void otherImagesAreNotReported() {
        Activity activity = startGuard();
        newImage(activity, "/storage/emulated/0/DCIM/Camera/IMG_0001.jpg");
        assertEquals(0, captures.size());
    }
}
