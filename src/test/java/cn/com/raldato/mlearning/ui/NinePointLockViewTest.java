/*
 * Drives NinePointLockView with synthetic touch events on a 300 by 300 layout and checks which
 * point indexes reach its path listener. Each test lays out a fresh view whose listener records
 * every path into the shared drawn list and returns a fixed answer. The touches then move across
 * the grid so that the recorded paths can be compared as plain integer lists.
 */
package cn.com.raldato.mlearning.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.raldato.mlearning.view.NinePointLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NinePointLockViewTest {

    /**
     * Holds each path the listener receives, in arrival order. JUnit makes a new instance for
     * every test, so the list starts empty in each one.
     */
    private final List<List<Integer>> drawn = new ArrayList<>();

    /**
     * Measures and lays out the view at exactly 300 by 300, because the touch coordinates below
     * assume points near 50, 150 and 250 on each axis. answer is what the listener returns; the
     * tests check only the recorded path, not how the view reacts to it.
     */
    private NinePointLockView layOut(boolean answer) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NinePointLockView view = new NinePointLockView(activity);
        view.setOnDrawLickPathListener(path -> {
            drawn.add(path);
            return answer;
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        // The same timestamp is used for the down time and the event time, so each event stands
        // alone and carries a single pointer.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent objects come from a pool, so each one is returned after dispatch.
        event.recycle();
    }

    @Test
    public void drawnPathReachesListenerInDrawingOrder() {
        NinePointLockView view = layOut(true);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);      // point 0
        touch(view, MotionEvent.ACTION_MOVE, 150, 50);     // point 1
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);     // point 2
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);    // point 5
        touch(view, MotionEvent.ACTION_UP, 250, 250);      // point 8
        // Exactly one path is expected, holding the five indexes in the order the touches crossed
        // them.
        assertEquals(Arrays.asList(Arrays.asList(0, 1, 2, 5, 8)), drawn);
    }

    @Test
    public void pointJumpedOverIsJoined() {
        NinePointLockView view = layOut(false);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);      // point 0
        touch(view, MotionEvent.ACTION_UP, 250, 250);      // point 8, over point 4
        // Point 4 lies on the straight line from 0 to 8, so the view fills it in and three indexes
        // arrive although only two were touched. The false answer leaves the recorded path
        // unchanged.
        assertEquals(Arrays.asList(Arrays.asList(0, 4, 8)), drawn);
    }
}
