/*
 * Stand-in for com.github.dhaval2404.imagepicker.ImagePicker (ImagePicker, not served).
 * with(activity).crop().compress(kb).maxResultSize(w, h).cameraOnly()/galleryOnly().start() opens
 * ImagePickerActivity for result REQUEST_CODE (2404); it hands on to the system's camera or picker intent and
 * returns the resulting image as a file: Uri in the result intent's data.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public final class ImagePicker {
    public static final int REQUEST_CODE = 2404;

    static final String EXTRA_CAMERA = "imagepicker.camera";
    static final String EXTRA_CROP = "imagepicker.crop";
    static final String EXTRA_MAX_KB = "imagepicker.max_kb";
    static final String EXTRA_MAX_WIDTH = "imagepicker.max_width";
    static final String EXTRA_MAX_HEIGHT = "imagepicker.max_height";

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private boolean camera;
        private boolean crop;
        private int maxKb;
        private int maxWidth;
        private int maxHeight;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** Square crop (centre) of the result. */
        public Builder crop() {
            this.crop = true;
            return this;
        }

        /** Final size limit in KB (JPEG quality is lowered until it fits). */
        public Builder compress(int maxKb) {
            this.maxKb = maxKb;
            return this;
        }

        /** Final resolution limit (the image is scaled down to fit). */
        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public Builder cameraOnly() {
            this.camera = true;
            return this;
        }

        public Builder galleryOnly() {
            this.camera = false;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_CAMERA, camera)
                    .putExtra(EXTRA_CROP, crop)
                    .putExtra(EXTRA_MAX_KB, maxKb)
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
