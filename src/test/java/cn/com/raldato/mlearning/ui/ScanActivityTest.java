/*
 * Checks that ScanActivity, launched with the intent IntentIntegrator builds, hands back a decoded
 * QR code in the form that IntentIntegrator.parseActivityResult reads. The camera is skipped: the
 * test renders a QR image in memory, decodes it with the decoder the activity's BarcodeView
 * supplies, and passes the result to barcodeResult directly. It then reads the result code and the
 * result intent from the activity's shadow.
 */
package cn.com.raldato.mlearning.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.raldato.mlearning.utils.scan.ScanActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanActivityTest {

    @Test
    public void decodedQrCodeIsReturnedAsIntentIntegratorResult() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the intent JsBridge.Scan builds
        IntentIntegrator integrator = new IntentIntegrator(host);
        integrator.setCaptureActivity(ScanActivity.class);
        integrator.setOrientationLocked(true);
        integrator.setPrompt("将二维码放到框内");
        integrator.setBeepEnabled(true);
        // Only the QR_CODE format is requested, so the intent restricts scanning to that one
        // format.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE); // JsBridge: QR_CODE_TYPES, absent in 4.3.0
        Intent scanIntent = integrator.createScanIntent();

        // the beep's player: any sound lasts 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Only create() runs. The test delivers the scan result itself instead of waiting on a
        // camera preview.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).create().get();

        // a QR code as the camera would see it, decoded with the activity's own decoder
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/course/42", BarcodeFormat.QR_CODE, 200, 200);
        // Converts the 200 by 200 bit matrix into ARGB pixels row by row at index y*200+x, with
        // opaque black for set modules and opaque white for the rest. This is the input layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // The decoder comes from the activity's own surface view, so the test decodes with the
        // same factory settings the activity would use.
        BarcodeView view = scan.findViewById(cn.com.raldato.mlearning.R.id.zxing_barcode_surface);
        // An empty hints map is passed, which leaves the choice of formats to the factory's own
        // configuration.
        Result result = view.getDecoderFactory().createDecoder(new HashMap<>())
                .decode(new RGBLuminanceSource(200, 200, pixels));
        // Null is passed as the source data; only the decoded Result is given to the activity.
        scan.barcodeResult(new BarcodeResult(result, null));

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // parseActivityResult with IntentIntegrator's request code unwraps the result intent, and
        // getContents must give back exactly the encoded URL.
        assertEquals("https://example.com/course/42", IntentIntegrator.parseActivityResult(
                IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, shadowOf(scan).getResultIntent()).getContents());
    }
}
