/*
 * Stand-in for SpinKit's style sprite com.github.ybq.android.spinkit.style.FoldingCube (Android-SpinKit, not served):
 * the plain Sprite with 4 dot(s).
 */
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class FoldingCube extends Sprite {
    public FoldingCube() {
        super(4);
    }
}
