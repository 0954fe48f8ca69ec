/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.Circle (Android-SpinKit, not served):
 * the plain Sprite with 12 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {
    public Circle() {
        super(12);
    }
}
