/*
 * Keeps one process-wide list of listeners and calls each of them, in registration order, with
 * every result passed to dispatchResult.
 */
package cn.com.raldato.mlearning.util;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every activity result that reaches the page's activity on to the parts that wait for one.
 */
public class ActivityResultHub {

    public interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final ActivityResultHub INSTANCE = new ActivityResultHub();

    /**
     * A copy-on-write list lets a listener register while a dispatch is running; that loop keeps
     * iterating the old snapshot.
     */
    private final List<ResultListener> listeners = new CopyOnWriteArrayList<>();

    public static ActivityResultHub getInstance() {
        return INSTANCE;
    }

    public void register(ResultListener listener) {
        // Nothing checks for duplicates, so a listener registered twice is called twice for each
        // result.
        listeners.add(listener);
    }

    public void dispatchResult(int requestCode, int resultCode, Intent data) {
        for (ResultListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
