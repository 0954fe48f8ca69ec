/*
 * Turns touch events on a player view into brightness, volume and seek gestures and single taps.
 * handleTouch records the view width, reports gesture start on ACTION_DOWN and gesture end on
 * ACTION_UP or ACTION_CANCEL, then feeds every event to an Android GestureDetector that calls back
 * into this class. onScroll picks vertical edge swipes for volume or brightness and horizontal
 * swipes for seeking. A horizontalScroll latch keeps a gesture horizontal once seeking has begun.
 */
package app.player.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

public final class GestureController implements GestureDetector.OnGestureListener {

    /**
     * Gates only horizontal seeking; vertical volume and brightness swipes ignore it.
     */
    private boolean enabled;

    private final GestureDetector detector;
    private int viewWidth;
    /**
     * Share of the width on each side that counts as an edge. With a width of 1000, x at or above
     * 600 is the volume side and x at or below 400 is the brightness side.
     */
    private final float edgeRatio = 0.4f;

    private GestureCallback gestureListener;

    /**
     * Set once a seek swipe starts and cleared by endGesture, so later mostly vertical steps of
     * the same gesture are not read as volume or brightness.
     */
    private boolean horizontalScroll;

    public GestureController(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.detector = new GestureDetector(context.getApplicationContext(), this);
        this.enabled = true;
    }

    /**
     * Without a gesture listener nothing reaches the detector and false is returned, so taps are
     * not delivered either.
     */
    public final boolean handleTouch(MotionEvent event, int viewWidth) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.viewWidth = viewWidth;
        if (this.gestureListener != null) {
            int action = event.getAction();
            // Pointer down and up events match none of these actions.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    endGesture();
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    endGesture();
                }
            } else {
                startGesture();
            }
            // Start and end callbacks run before the detector sees the event.
            this.detector.onTouchEvent(event);
            return true;
        }
        return false;
    }

    public final void setGestureListener(GestureCallback gestureListener) {
        Intrinsics.checkNotNullParameter(gestureListener, "l");
        this.gestureListener = gestureListener;
    }

    /**
     * 是否允许左右滑动 seek
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private final void startGesture() {
        GestureCallback gestureCallback = this.gestureListener;
        if (gestureCallback != null) {
            gestureCallback.onGestureStart();
        }
    }

    /**
     * Public so callers can end a gesture themselves; it also clears the seek latch.
     */
    public final void endGesture() {
        GestureCallback gestureCallback = this.gestureListener;
        if (gestureCallback != null) {
            gestureCallback.onGestureEnd();
        }
        this.horizontalScroll = false;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // The return value is not used by handleTouch, which returns true regardless.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        TapListener tapListener = this.tapListener;
        if (tapListener != null) {
            return tapListener.onSingleTapUp(e);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Intrinsics.checkNotNullParameter(e1, "e1");
        Intrinsics.checkNotNullParameter(e2, "e2");
        GestureCallback gestureCallback = this.gestureListener;
        if (gestureCallback != null) {
            // 首先判定手势方向；X > Y 则作为seek声音，否则作为屏幕亮度、音量大小
            float x1 = e1.getX();
            float y1 = e1.getY();
            float x2 = e2.getX();
            float y2 = e2.getY();
            float dx = Math.abs(x1 - x2);
            float dy = Math.abs(y1 - y2);
            // Swipe up or down to change volume or brightness
            if (Math.abs(distanceX) < Math.abs(distanceY) && !horizontalScroll) {
                if (distanceY > 0) {
                    // UP
                    if (x1 >= viewWidth * (1 - edgeRatio)) {
                        gestureCallback.onVolumeGesture(true);
                    } else if (x1 <= viewWidth * edgeRatio) {
                        gestureCallback.onBrightnessGesture(true);
                    }
                } else {
                    // DOWN
                    if (x1 >= viewWidth * (1 - edgeRatio)) {
                        gestureCallback.onVolumeGesture(false);
                    } else if (x1 <= viewWidth * edgeRatio) {
                        gestureCallback.onBrightnessGesture(false);
                    }
                }
                // Swipe up or down affects volume or brightness, so returns
                return true;
            }
            // Swipe left or right
            if (enabled && dx > dy) {
                horizontalScroll = true;
                // distanceX is the step since the last call, positive when the finger moves left.
                gestureCallback.onSeekGesture(viewWidth, distanceX);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Intrinsics.checkNotNullParameter(e1, "e1");
        Intrinsics.checkNotNullParameter(e2, "e2");
        // Flings get no special handling.
        return false;
    }

    public interface GestureCallback {

        void onBrightnessGesture(boolean up);

        void onVolumeGesture(boolean up);

        void onSeekGesture(int viewWidth, float distanceX);

        /**
         * 手势开始
         */
        void onGestureStart();

        /**
         * 手势结束
         */
        void onGestureEnd();
    }

    public interface TapListener {

        boolean onSingleTapUp(MotionEvent e);

    }

    /**
     * Optional; without it onSingleTapUp returns false.
     */
    private TapListener tapListener;

    public final void setTapListener(TapListener l) {
        Intrinsics.checkNotNullParameter(l, "l");
        this.tapListener = l;
    }
}
