/*
 * Tests the screenshot guard that BaseActivity starts: after a new image appears in the media
 * store, a warning toast is expected only for a screenshot path. A fake content provider
 * registered under the media store authority answers every query with one row whose path is the
 * static newest field. newImage sets that path, notifies the images URI so that the guard's
 * observer reacts, and drains the main looper so its work and any toast finish before the
 * assertions.
 */
package cn.com.raldato.mlearning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import cn.com.raldato.mlearning.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenCaptureGuardTest {
    /** The media store: its newest image row is whatever the test put in `newest`. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test share one value.
         * It keeps its value across tests, so each test sets it through newImage before notifying.
         */
        static String newest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds a cursor with exactly the requested columns and ignores uri, selection, args
            // and sort order, so every query returns a single row.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media.DATA: row[i] = newest; break;
                    // DATE_ADDED is in seconds in MediaStore, so the current time divided by 1000
                    // makes the row look just added. Every other column is null.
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

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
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

    /** Every screen (BaseActivity) starts the guard; a screenshot is answered with a warning. */
    private Activity startGuard() {
        // Registered before the activity is built, so the guard's queries reach FakeMediaProvider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static void newImage(Activity activity, String path) {
        FakeMediaProvider.newest = path;
        // A null observer argument means every observer registered on the images URI is told of
        // the change.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Observer callbacks and toasts are posted to the main looper, so idle runs them and the
        // toast exists before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newScreenshotIsWarnedAbout() {
        Activity activity = startGuard();
        newImage(activity, "/storage/emulated/0/Pictures/Screenshots/Screenshot_20240101.png");
        // The exact warning text is compared.
        assertEquals("您正在使用截屏功能，请确保数据安全", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherImagesAreNot() {
        Activity activity = startGuard();
        newImage(activity, "/storage/emulated/0/DCIM/Camera/IMG_0001.jpg");
        // The camera image must raise no toast at all, so the latest toast text stays null.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
