/*
 * Stand-in for SpinKit's com.github.ybq.android.spinkit.SpinKitView (Android-SpinKit, not served).
 * A plain indeterminate ProgressBar that shows a Sprite (default: DoubleBounce) as its drawable.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new DoubleBounce());
    }
}
