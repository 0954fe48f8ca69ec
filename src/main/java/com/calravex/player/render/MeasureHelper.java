/*
 * Computes a video view's measured size from the video dimensions, the rotation and the parent's
 * measure specs. Call setVideoSize and setRotation first, then measure, then read the results from
 * the two getters. Until a positive video size is set, measure falls back to View.getDefaultSize.
 * When both specs are AT_MOST, the aspectRatio argument chooses between showing the whole frame
 * and filling the area.
 */
package com.calravex.player.render;

import android.view.View;

public final class MeasureHelper {
    /**
     * The video size starts at 0 until setVideoSize is called. The measured fields hold only the
     * result of the most recent measure call.
     */
    private int videoWidth;
    private int videoHeight;
    private int measuredWidth;
    private int measuredHeight;
    private int rotation;

    public final int getMeasuredHeight() {
        return measuredHeight;
    }

    public final int getMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * 根据视频尺寸、旋转角度和测量模式计算视图尺寸
     */
    public final void measure(int widthMeasureSpec, int heightMeasureSpec, int aspectRatio) {
        // For a quarter-turn rotation the width and height specs are swapped, so the unrotated
        // view is sized against the space it will fill once rotated.
        if (rotation == 90 || rotation == 270) {
            int tempSpec = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = tempSpec;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            if (widthMode != View.MeasureSpec.AT_MOST || heightMode != View.MeasureSpec.AT_MOST) {
                if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                    // The cross-multiplied comparison avoids float division. For example, a
                    // 1920x1080 video with an exact 1000x1000 spec is wider than the area, so
                    // height = 1080*1000/1920 = 562 and width stays 1000.
                    if (videoWidth * heightSize < width * videoHeight) {
                        width = videoWidth * heightSize / videoHeight;
                        height = heightSize;
                    } else if (videoWidth * heightSize > width * videoHeight) {
                        height = videoHeight * width / videoWidth;
                    } else {
                        height = heightSize;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY) {
                    // When only the width is exact, the height follows the aspect ratio and is
                    // capped if the height spec is AT_MOST.
                    height = videoHeight * width / videoWidth;
                    if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
                        height = heightSize;
                    }
                } else if (heightMode != View.MeasureSpec.EXACTLY) {
                    int scaledWidth;
                    if (heightMode == View.MeasureSpec.AT_MOST && videoHeight > heightSize) {
                        scaledWidth = heightSize * videoWidth / videoHeight;
                    } else {
                        scaledWidth = videoWidth;
                        heightSize = videoHeight;
                    }
                    if (widthMode == View.MeasureSpec.AT_MOST && scaledWidth > width) {
                        // When the scaled width would exceed an AT_MOST width, the width stays at
                        // the spec size and the height is derived from it.
                        height = videoHeight * width / videoWidth;
                    } else {
                        width = scaledWidth;
                        height = heightSize;
                    }
                } else {
                    // When only the height is exact, the width follows the aspect ratio. If that
                    // width overflows an AT_MOST width, the width stays at the spec size instead.
                    int scaledWidth = videoWidth * heightSize / videoHeight;
                    if (widthMode != View.MeasureSpec.AT_MOST || scaledWidth <= width) {
                        height = heightSize;
                        width = scaledWidth;
                    } else {
                        height = heightSize;
                    }
                }
            } else {
                // 宽高均为 AT_MOST：aspectRatio 为 0 时完整显示视频，否则铺满
                float widthF = width;
                float heightF = heightSize;
                float videoRatio = (float) videoWidth / videoHeight;
                boolean videoWider = videoRatio > widthF / heightF;
                // For a 1000x1000 area and a 1920x1080 video (ratio 1.78), videoWider is true.
                // With aspectRatio 0 the else branch gives 1000x562, which fits. With any other
                // value the width becomes 1777, which fills the height and overflows the width.
                if (aspectRatio == 0 ? !videoWider : videoWider) {
                    width = (int) (heightF * videoRatio);
                    height = heightSize;
                } else {
                    height = (int) (widthF / videoRatio);
                }
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    public final void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public MeasureHelper() {
        super();
    }
}
