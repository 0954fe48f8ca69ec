/*
 * Stand-in for ImagePicker's own picker activity (ImagePicker, not served). Opens the system camera
 * (MediaStore.ACTION_IMAGE_CAPTURE into a FileProvider file) or the system picker (ACTION_GET_CONTENT image/*),
 * then crops / scales / compresses the picked image into a JPEG in the app's cache and returns it as a file: Uri.
 * A cancelled or failed pick returns RESULT_CANCELED.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerActivity extends Activity {
    private static final int REQ_PICK = 1;
    private static final String KEY_CAMERA_FILE = "camera_file";
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(KEY_CAMERA_FILE);
            cameraFile = path == null ? null : new File(path);
            return;
        }
        Intent pick;
        if (getIntent().getBooleanExtra(ImagePicker.EXTRA_CAMERA, false)) {
            File dir = new File(getCacheDir(), "image_picker");
            dir.mkdirs();
            cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        try {
            startActivityForResult(pick, REQ_PICK);
        } catch (RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File result = null;
        if (requestCode == REQ_PICK && resultCode == RESULT_OK) {
            try {
                InputStream in;
                if (cameraFile != null) {
                    in = new java.io.FileInputStream(cameraFile);
                } else if (data != null && data.getData() != null) {
                    in = getContentResolver().openInputStream(data.getData());
                } else {
                    in = null;
                }
                if (in != null) {
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap != null) {
                        result = writeResult(bitmap);
                    }
                }
            } catch (IOException e) {
                result = null;
            }
        }
        if (result != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(result)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File writeResult(Bitmap bitmap) throws IOException {
        Intent options = getIntent();
        if (options.getBooleanExtra(ImagePicker.EXTRA_CROP, false)) {
            // The picked image is cut to a centred square with no crop screen, unlike ImagePicker,
            // which hands cropping to its crop screen (from the uCrop library) so the user chooses
            // the area.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        int maxWidth = options.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = options.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0 && maxHeight > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int maxKb = options.getIntExtra(ImagePicker.EXTRA_MAX_KB, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 95;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (maxKb > 0 && out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File dir = new File(getCacheDir(), "image_picker");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file;
    }
}
