/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.Wave (Android-SpinKit, not served):
 * the plain Sprite with 5 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Wave extends Sprite {
    public Wave() {
        super(5);
    }
}
