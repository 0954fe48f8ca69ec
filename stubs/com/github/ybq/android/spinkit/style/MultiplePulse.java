/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.MultiplePulse (Android-SpinKit, not served):
 * the plain Sprite with 3 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class MultiplePulse extends Sprite {
    public MultiplePulse() {
        super(3);
    }
}
