/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.MultiplePulseRing (Android-SpinKit, not served):
 * the plain Sprite with 3 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class MultiplePulseRing extends Sprite {
    public MultiplePulseRing() {
        super(3);
    }
}
