package cn.com.raldato.mlearning.utils.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.com.raldato.mlearning.databinding.ActivityScanningScannerBinding;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collection;
import java.util.Collections;

/**
 * Capture activity for IntentIntegrator.setCaptureActivity: scans one code (the formats the intent asks for,
 * QR when it names none) with zxing-android-embedded's BarcodeView and returns it as IntentIntegrator's result
 * (RESULT_OK with Intents.Scan.RESULT...); back or a refused camera permission gives RESULT_CANCELED.
 */
public class ScanActivity extends Activity implements BarcodeCallback {
    private static final int REQUEST_CAMERA = 0x3a5;

    private ActivityScanningScannerBinding binding;
    private BeepManager beepManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        FrameLayout root = new FrameLayout(this);
        binding = ActivityScanningScannerBinding.inflate(getLayoutInflater(), root);
        setContentView(root);
        Collection<BarcodeFormat> formats = DecodeFormatManager.parseDecodeFormats(intent);
        if (formats == null || formats.isEmpty()) {
            formats = Collections.singleton(BarcodeFormat.QR_CODE);
        }
        binding.zxingBarcodeSurface.setDecoderFactory(new DefaultDecoderFactory(formats));
        binding.zxingViewfinderView.setCameraPreview(binding.zxingBarcodeSurface);
        beepManager = new BeepManager(this);
        beepManager.setBeepEnabled(intent.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));
        binding.zxingBarcodeSurface.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            binding.zxingBarcodeSurface.resume();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.zxingBarcodeSurface.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            binding.zxingBarcodeSurface.resume();
        } else {
            setResult(RESULT_CANCELED, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.MISSING_CAMERA_PERMISSION, true));
            finish();
        }
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        binding.zxingBarcodeSurface.pause();
        beepManager.playBeepSoundAndVibrate();
        setResult(RESULT_OK, CaptureManager.resultIntent(result, null));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
