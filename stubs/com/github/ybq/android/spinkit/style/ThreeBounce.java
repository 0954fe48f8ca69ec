/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.ThreeBounce (Android-SpinKit, not served):
 * the plain Sprite with 3 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ThreeBounce extends Sprite {
    public ThreeBounce() {
        super(3);
    }
}
