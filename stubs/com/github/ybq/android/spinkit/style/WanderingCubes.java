/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.WanderingCubes (Android-SpinKit, not served):
 * the plain Sprite with 2 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class WanderingCubes extends Sprite {
    public WanderingCubes() {
        super(2);
    }
}
