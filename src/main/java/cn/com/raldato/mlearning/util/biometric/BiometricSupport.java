/*
 * Answers whether a biometric login can be offered. It asks BiometricManager from Android 10 and
 * FingerprintManager on Android 6 to 9, and answers no on older versions or for a null context.
 */
package cn.com.raldato.mlearning.util.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Whether the device can take a biometric login: sensor present and at least one fingerprint/biometric enrolled.
 */
public class BiometricSupport {

    @SuppressWarnings("deprecation")
    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager manager = context.getSystemService(BiometricManager.class);
            // canAuthenticate succeeds only when hardware is present and something is enrolled;
            // any other code counts as no.
            return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = context.getSystemService(FingerprintManager.class);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }
        return false;
    }
}
