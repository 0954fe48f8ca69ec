/*
 * Hashes text with SM3 and returns the 32-byte digest as 64 lower-case hex characters.
 */
package cn.com.raldato.mlearning.util.crypto;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.nio.charset.StandardCharsets;

/** SM3 hash (BouncyCastle) of UTF-8 text, as lower-case hex. */
public class Sm3Util {

    public static String hash(String data) {
        // String.valueOf makes a null input hash as the text "null".
        byte[] in = String.valueOf(data).getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            // Masking gives the unsigned value, so a byte of -1 prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
