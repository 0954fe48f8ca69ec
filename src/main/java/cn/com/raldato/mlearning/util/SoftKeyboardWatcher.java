/*
 * Compares the visible window height at each global layout against the last height it accepted. A
 * drop of more than 200 px is reported as the keyboard shown, with the drop as its height; a rise
 * of more than 200 px is reported as hidden.
 */
package cn.com.raldato.mlearning.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells its listener when the soft keyboard opens (its height in px and in dp) or closes, judged from the
 * visible part of the activity's window.
 */
public class SoftKeyboardWatcher {
    public interface KeyboardListener {
        void onKeyboardHidden();

        void onKeyboardShown(int heightPx, float heightDp);
    }

    private int lastVisibleHeight;

    public static SoftKeyboardWatcher attach(Activity activity, KeyboardListener listener) {
        final SoftKeyboardWatcher watcher = new SoftKeyboardWatcher();
        final View root = activity.getWindow().getDecorView();
        final float density = activity.getResources().getDisplayMetrics().density;
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int visible = r.height();
            // The first layout only records the starting height.
            if (watcher.lastVisibleHeight == 0) {
                watcher.lastVisibleHeight = visible;
                return;
            }
            int diff = watcher.lastVisibleHeight - visible;
            if (diff > 200) {
                // Example: 2000 px visible before and 1200 after, at density 2.5, gives diff 800
                // px, reported as 320 dp; changes within 200 px leave the baseline untouched.
                listener.onKeyboardShown(diff, diff / density);
                watcher.lastVisibleHeight = visible;
            } else if (diff < -200) {
                listener.onKeyboardHidden();
                watcher.lastVisibleHeight = visible;
            }
        });
        return watcher;
    }
}
