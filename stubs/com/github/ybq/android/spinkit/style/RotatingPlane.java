/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.RotatingPlane (Android-SpinKit, not served):
 * the plain Sprite with 4 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class RotatingPlane extends Sprite {
    public RotatingPlane() {
        super(4);
    }
}
