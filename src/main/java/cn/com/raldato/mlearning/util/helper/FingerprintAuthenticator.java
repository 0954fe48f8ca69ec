/*
 * Runs one biometric prompt per authenticate call and maps its outcomes onto AuthCallback:
 * success, a failed try that leaves the prompt open, cancel, lockout, other errors, and the
 * negative button. cancellationSignal holds the running prompt. It is cancelled when a new prompt
 * starts and cleared on each outcome that ends the prompt. hasEnrolledFingerprints defers to
 * BiometricSupport.
 */
package cn.com.raldato.mlearning.util.helper;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.fragment.app.Fragment;

import cn.com.raldato.mlearning.util.biometric.BiometricSupport;

/**
 * Fingerprint / biometric prompt on the platform's android.hardware.biometrics.BiometricPrompt (Android 9+).
 * One class for both callers' shapes (the older utils.Biometric.BiometricPromptManager is this class): the prompt's
 * negative button "使用密码" gives onUsePassword (by default onCancel), a lockout gives onLockout (by default
 * onError with the lockout code).
 */
public class FingerprintAuthenticator {

    public interface AuthCallback {
        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();

        /**
         * Callers that don't handle lockout receive it as an ordinary error carrying the lockout
         * code.
         */
        default void onLockout() {
            onError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "lockout");
        }

        default void onUsePassword() {
            onCancel();
        }
    }

    private final Activity activity;
    private CancellationSignal cancellationSignal;

    private FingerprintAuthenticator(Activity activity) {
        this.activity = activity;
    }

    /** @param fragment the calling fragment, or null (kept for the callers' shape; the prompt is the activity's) */
    public static FingerprintAuthenticator getInstance(Activity activity, Fragment fragment) {
        // Each call returns a new instance; the fragment is not used.
        return new FingerprintAuthenticator(activity);
    }

    public boolean hasEnrolledFingerprints() {
        return BiometricSupport.isAvailable(activity);
    }

    public void authenticate(final AuthCallback callback) {
        // BiometricPrompt exists only from API 28, so older devices get an error at once rather
        // than a prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callback.onError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "biometric prompt needs Android 9");
            return;
        }
        // Cancels a prompt still running from an earlier call before starting another.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        cancellationSignal = new CancellationSignal();
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle("指纹验证")
                .setDescription("请验证已有指纹")
                .setNegativeButton("使用密码", activity.getMainExecutor(), (dialog, which) -> {
                    cancellationSignal = null;
                    callback.onUsePassword();
                })
                .build();
        prompt.authenticate(cancellationSignal, activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                cancellationSignal = null;
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that is not recognized does not end the prompt, so the signal is kept
                // for further tries.
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                cancellationSignal = null;
                // System cancel and user cancel both become onCancel, and both lockout codes,
                // temporary and permanent, become onLockout. Anything else passes its code and
                // text on, with a null text sent as an empty string.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    callback.onCancel();
                } else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
                    callback.onLockout();
                } else {
                    callback.onError(errorCode, errString == null ? "" : errString.toString());
                }
            }
        });
    }
}
