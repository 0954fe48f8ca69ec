/*
 * Encrypts and decrypts text with Triple DES, using UTF-8 for the text and Base64 without line
 * breaks for the ciphertext. Any error makes these calls return null rather than throw. md5 hashes
 * the text to lower-case hex.
 */
package cn.com.raldato.mlearning.util;

import android.util.Base64;

import cn.com.raldato.mlearning.jsbridge.WebConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding, Base64 text). encrypt/decrypt use the app's key from
 * WebConstants.getShortEncodedValue(); encryptWithKey takes the key from the caller.
 */
public class CryptoUtil {
    /**
     * ECB uses no IV, so the same text and key always give the same ciphertext.
     */
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    public static String encrypt(String data) {
        return encryptWithKey(data, WebConstants.getShortEncodedValue());
    }

    public static String decrypt(String data) {
        return decryptWithKey(data, WebConstants.getShortEncodedValue());
    }

    /** null when data is null or the key is unusable. */
    public static String encryptWithKey(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the Base64 output on one line.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.debug("CryptoUtil", e);
            return null;
        }
    }

    public static String decryptWithKey(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            // Malformed Base64, a wrong key or bad padding all throw here and end as null below.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.debug("CryptoUtil", e);
            return null;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives 0..255, so byte -1 prints "ff" and byte 10 prints "0a";
                // the 16 digest bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this is reached only on an unexpected
            // failure.
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESedeKeySpec reads the first 24 key bytes; a shorter key throws InvalidKeyException and
        // a null key throws NullPointerException, both caught by the callers.
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
        return cipher;
    }
}
