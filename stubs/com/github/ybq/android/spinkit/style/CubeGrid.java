/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.CubeGrid (Android-SpinKit, not served):
 * the plain Sprite with 9 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class CubeGrid extends Sprite {
    public CubeGrid() {
        super(9);
    }
}
