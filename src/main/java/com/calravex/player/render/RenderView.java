/*
 * Defines the contract for a video render target. It takes the video rotation and size, exposes a
 * Surface, and reports the Surface's create, change and destroy events to a RenderCallback.
 */
package com.calravex.player.render;

import android.view.Surface;

public interface RenderView {

    void setVideoRotation(int degree);

    void setVideoSize(int videoWidth, int videoHeight);

    Surface getSurface();

    void setRenderCallback(RenderCallback callback);

    static final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }

    interface RenderCallback {

        void onSurfaceCreated(Surface holder, int width, int height);

        void onSurfaceChanged(Surface holder, int width, int height);

        void onSurfaceDestroyed(Surface holder);
    }
}
