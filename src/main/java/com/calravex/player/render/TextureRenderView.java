/*
 * A TextureView that serves as a RenderView. It wraps its SurfaceTexture in a Surface and forwards
 * the texture's lifecycle events to the registered RenderCallback. Its size comes from
 * MeasureHelper, using the stored aspectRatio and the video size and rotation passed in.
 * getSurface also builds the Surface on demand from the current texture.
 */
package com.calravex.player.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import app.player.api.Log2;

public final class TextureRenderView extends TextureView implements RenderView {
    /**
     * The surface is set when the texture becomes available or when getSurface is called, and is
     * released and nulled when the texture is destroyed.
     */
    private Surface surface;
    private final MeasureHelper measureHelper = new MeasureHelper();
    private int aspectRatio;
    private RenderView.RenderCallback renderCallback;
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log2.logDebug("on surface texture available");
            surface = new Surface(surfaceTexture);
            RenderView.RenderCallback callback = renderCallback;
            if (callback != null) {
                callback.onSurfaceCreated(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log2.logDebug("on surface texture destroyed");
            RenderView.RenderCallback callback = renderCallback;
            if (callback != null) {
                // The callback is notified before the surface is released, so the consumer sees a
                // surface that is still valid and can stop drawing to it.
                callback.onSurfaceDestroyed(surface);
            }
            releaseSurface();
            surfaceTexture.release();
            // Returning false tells TextureView not to release the texture itself, which is why it
            // is released explicitly on the line above.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            RenderView.RenderCallback callback = renderCallback;
            if (callback != null) {
                callback.onSurfaceChanged(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    @Override
    public void setRenderCallback(RenderView.RenderCallback callback) {
        this.renderCallback = callback;
    }

    /**
     * The new mode applies only at the next measure pass, because this setter does not request a
     * layout.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void setVideoRotation(int degree) {
        measureHelper.setRotation(degree);
        // Rotation feeds MeasureHelper's spec swap and also turns the view, so the sizing and the
        // drawing agree.
        setRotation(degree);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, which keeps the previous size. requestLayout triggers
        // onMeasure with the new dimensions.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    public void releaseSurface() {
        Surface currentSurface = this.surface;
        if (currentSurface != null) {
            currentSurface.release();
        }
        this.surface = null;
    }

    @Override
    public Surface getSurface() {
        Surface currentSurface = this.surface;
        // A valid surface is reused. Otherwise one is built from the current texture, and the
        // result is null before any texture exists.
        if (currentSurface != null && currentSurface.isValid()) {
            return this.surface;
        }
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        if (surfaceTexture != null) {
            this.surface = new Surface(surfaceTexture);
            return this.surface;
        }
        return null;
    }

    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listener is registered during construction, so the texture's first availability
        // event reaches it.
        setSurfaceTextureListener(surfaceTextureListener);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
