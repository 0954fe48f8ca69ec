package cn.com.raldato.mlearning.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose content is clipped to a rounded rectangle (radius in px, set with setCornerRadius).
 */
public class RoundedCornerView extends RelativeLayout {
    private float cornerRadius;

    public RoundedCornerView(Context context) {
        this(context, null);
    }

    public RoundedCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidateOutline();
        invalidate();
    }
}
