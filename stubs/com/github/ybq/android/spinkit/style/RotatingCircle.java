/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.RotatingCircle (Android-SpinKit, not served):
 * the plain Sprite with 1 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class RotatingCircle extends Sprite {
    public RotatingCircle() {
        super(1);
    }
}
