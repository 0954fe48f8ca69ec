/*
 * Exercises the device-facing bridge methods of WebActivity's page, with Robolectric shadows in
 * place of camera, gallery, scanner, location, biometrics and dialogs. Each test calls a bridge
 * method on the page that BridgePage opened and logged in. It then feeds the system's reply
 * through a shadow, such as an activity result, a last known location, a biometric outcome or a
 * typed password. Finally it reads the page's callback with js, or uses called to check that none
 * came. The backend root is a shared system property; the signature-failure test points it at its
 * own server and restores it in a finally block, so later tests still reach the shared backend.
 */
package cn.com.raldato.mlearning.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.com.raldato.mlearning.activity.AuthActivity;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.util.sign.SignatureVerifier;
import cn.com.raldato.mlearning.utils.scan.ScanActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the main page's device methods of JsBridge in WebActivity, with Robolectric's shadows as the phone. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeDeviceTest extends BridgePage {

    /**
     * Grants the given permissions first so Cameras can start the picker without asking, then
     * returns the started picker request, which must carry request code 2404.
     */
    private ShadowActivity.IntentForResult picker(String json, String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        bridge.Cameras(json);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2404, pick.requestCode);
        return pick;
    }

    @Test
    public void cameraPhotoReachesThePageAsPathAndBase64() throws Exception {
        // Status "1" selects the camera, as the picker's imagepicker.camera extra shows; status
        // "2" in the next test selects the gallery.
        ShadowActivity.IntentForResult pick = picker("{\"status\":\"1\",\"maxnum\":1,\"crop\":0,\"maxsize\":200}", Manifest.permission.CAMERA);
        assertTrue(pick.intent.getBooleanExtra("imagepicker.camera", false));
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        // The picker's reply carries the photo as a file URI in the result data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        JSONObject image = js("Cameras").getJSONArray("data").getJSONObject(0);
        assertEquals(photo.getPath(), image.getString("path"));
        // The page receives the file path and the file's bytes as Base64 without line breaks.
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), image.getString("base64String"));
    }

    @Test
    public void cancelledGalleryPickSendsNothing() throws Exception {
        ShadowActivity.IntentForResult pick = picker("{\"status\":\"2\",\"crop\":1}",
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(pick.intent.getBooleanExtra("imagepicker.camera", true));
        // A cancelled pick with no data must produce no Cameras call at all.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // called runs pending work for about 300 ms (30 rounds with 10 ms sleeps) before deciding.
        assertFalse(called("Cameras"));
    }

    @Test
    public void saveToAlbumFetchesWithTokenIntoMediaStore() throws Exception {
        // The backend serves files from its files directory by path, so this image is reachable at
        // root plus userimage/10001.png.
        File image = new File(server.getFilesDir(), "userimage/10001.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        bridge.SaveToAlbum("{\"url\":\"" + server.root() + "userimage/10001.png\"}");
        // The page hears res true once the download and save finish; js keeps running the looper
        // until that call arrives.
        assertTrue(js("SaveToAlbum").getJSONObject("data").getBoolean("res"));
        // The first insert into the MediaStore content resolver holds the saved image's values,
        // and its relative path must fall under Pictures/.
        ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH).startsWith("Pictures/"));
    }

    @Test
    public void scanOpensScanActivityAndSendsTheContent() throws Exception {
        bridge.Scan();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan is started with ZXing's IntentIntegrator request code, and the result must come
        // back under that code.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "https://example.com/course/42").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        // The decoded text reaches the page as the plain data string.
        assertEquals("https://example.com/course/42", js("Scan").getString("data"));
    }

    @Test
    public void gisSendsLastKnownLocationOrNullWithoutFix() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        // With the passive, GPS and network providers all disabled there is no fix, and the page
        // gets data null.
        shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bridge.GIS();
        assertNull(js("GIS").get("data"));

        // Enabling only the network provider with a fresh last known location makes GIS answer
        // with that fix.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        bridge.GIS();
        JSONObject data = js("GIS").getJSONObject("data");
        // Coordinates are compared to within 1e-9 degrees.
        assertEquals(31.2304, data.getDoubleValue("latitude"), 1e-9);
        assertEquals(121.4737, data.getDoubleValue("longitude"), 1e-9);
    }

    /** Plays the user: types the password into the dialog TouchID opens. */
    private void touchId(String password) {
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // Clears any prompt left from an earlier round, so getCurrentPrompt reflects only this
        // call.
        ShadowBiometricPrompt.reset();
        bridge.TouchID();
        shadowOf(Looper.getMainLooper()).idle();
        // TouchID first asks for the password in a dialog, and the first EditText in its view tree
        // is the password field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        // Clicking the positive button submits the password; what follows runs asynchronously, so
        // callers await its outcome.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search over the view tree that returns the first EditText in child order, or
     * null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void touchIdChecksPasswordAndSignatureThenPrompts() throws Exception {
        touchId("Passw0rd");
        // The prompt comes asynchronously after the password is submitted, so the test waits for
        // it while await runs the looper and the HTTP threads answer.
        await(ShadowBiometricPrompt::getCurrentPrompt);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Three rounds map the outcomes: success gives msg success, a user cancel gives cancel,
        // and a hardware error gives fail.
        assertEquals("success", js("TouchID").getJSONObject("data").getString("msg"));

        touchId("Passw0rd");
        await(ShadowBiometricPrompt::getCurrentPrompt);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancel");
        assertEquals("cancel", js("TouchID").getJSONObject("data").getString("msg"));

        touchId("Passw0rd");
        await(ShadowBiometricPrompt::getCurrentPrompt);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "gone");
        assertEquals("fail", js("TouchID").getJSONObject("data").getString("msg"));
    }

    @Test
    public void touchIdWrongPasswordShowsToastWithoutPrompt() throws Exception {
        touchId("wrong");
        // await needs a non-null value, so the condition yields true, or null until the expected
        // toast text appears.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        // A wrong password ends with the toast only: no prompt and no TouchID call to the page.
        assertFalse(called("TouchID"));
    }

    @Test
    public void touchIdStopsWhenTheSignedAnswerSaysTheCheckFailed() throws Exception {
        // Port 0 picks a free local port, and the handler answers every path the same way.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            long now = System.currentTimeMillis();
            // The body is a normal code-200 reply whose data SignatureVerifier signs for user
            // 10001 with a false result and the current timestamp, so only the signed content says
            // the check failed.
            byte[] body = ("{\"code\":200,\"msg\":\"fail\",\"timestamp\":" + now + ",\"data\":\""
                    + SignatureVerifier.sign("10001", false, now) + "\"}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        // Points the app at the failing server for this test alone.
        System.setProperty("mlearning.server.root", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            touchId("Passw0rd");
            await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
            assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        } finally {
            // Restoring the shared root in finally keeps later tests on the shared backend even
            // when an assertion fails.
            System.setProperty("mlearning.server.root", server.root());
            failing.stop(0);
        }
    }

    @Test
    public void unlockSettingOpensGestureSetupOrCheck() {
        bridge.UnlockSetting();
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), first.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing type extra fails the assertion; with no unlock
        // set, the activity is asked for type 1.
        assertEquals(1, first.getIntExtra("type", 0));
        // Marking the stored user as having a gesture unlock switches the next request to type 2.
        UserManager.getInstance(activity).getUserInfo().setUnlock("gesture");
        bridge.UnlockSetting();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void updateUserIsStoredAndReadBackByInitData() {
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The flags are passed as strings, and initData must return them unchanged in its data
        // object.
        bridge.UpdateUser("{\"isTouch\":\"1\",\"img_URL\":\"10001.png\",\"offlineEnabled\":\"1\"}");
        JSONObject data = JSON.parseObject(bridge.initData()).getJSONObject("data");
        assertEquals("1", data.getString("isTouch"));
        assertEquals("10001.png", data.getString("img_URL"));
        assertEquals("1", data.getString("offlineEnabled"));
        // isTouch "1" also turns on the stored user's touch flag.
        assertTrue(UserManager.getInstance(activity).getUserInfo().getTouch());
    }
}
