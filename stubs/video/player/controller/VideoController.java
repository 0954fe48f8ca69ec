/*
 * Stand-in for the maker's player controller video.player.controller.VideoController (library not served).
 * DKPlayer's own StandardVideoController (dkplayer-ui, served) with its default control components, plus the
 * watermark text ("marker") the app sets with setMarker(text, visible).
 */
package video.player.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import xyz.doikki.videocontroller.StandardVideoController;

public class VideoController extends StandardVideoController {
    private final TextView markerView;

    public VideoController(Context context) {
        super(context);
        addDefaultControlComponent("", false);
        markerView = new TextView(context);
        markerView.setTextColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        markerView.setClickable(false);
        markerView.setVisibility(View.GONE);
        addView(markerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    /** Sets the watermark text and whether it is shown over the video. */
    public void setMarker(String text, boolean visible) {
        markerView.setText(text);
        markerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
