/*
 * Stand-in for SpinKit's com.github.ybq.android.spinkit.sprite.Sprite (Android-SpinKit, not served).
 * A plain animated drawable: `dots` dots on a circle, one highlighted dot running round; the style classes in
 * com.github.ybq.android.spinkit.style only choose the number of dots.
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class Sprite extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MS = 80;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dots;
    private int step;
    private boolean running;

    protected Sprite(int dots) {
        this.dots = Math.max(1, dots);
        paint.setColor(Color.WHITE);
    }

    /**
     * Each style draws this same ring of dots, with one bright dot stepping round it, unlike
     * SpinKit, where each style draws its own shapes and motion, such as two pulsing circles for
     * DoubleBounce or bars for Wave.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float radius = Math.min(b.width(), b.height()) / 2f;
        float dotRadius = Math.max(1f, radius / 6f);
        int alpha = paint.getAlpha();
        for (int i = 0; i < dots; i++) {
            double angle = 2 * Math.PI * i / dots - Math.PI / 2;
            float x = cx + (float) ((radius - dotRadius) * Math.cos(angle));
            float y = cy + (float) ((radius - dotRadius) * Math.sin(angle));
            paint.setAlpha(i == step % dots ? alpha : alpha / 3);
            canvas.drawCircle(x, y, dotRadius, paint);
        }
        paint.setAlpha(alpha);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        step++;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }
}
