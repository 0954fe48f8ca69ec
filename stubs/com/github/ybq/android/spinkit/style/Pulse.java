/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.Pulse (Android-SpinKit, not served):
 * the plain Sprite with 1 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Pulse extends Sprite {
    public Pulse() {
        super(1);
    }
}
