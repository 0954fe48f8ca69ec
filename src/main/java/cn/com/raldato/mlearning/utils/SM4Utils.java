/*
 * Wraps Bouncy Castle SM4 encryption for string data exchanged as hex text. Loading the class
 * replaces any registered "BC" provider with the bundled one, so later lookups by that provider
 * name resolve to it. The ECB string helpers hex-decode the key, then call encrypt_Ecb_Padding or
 * decrypt_Ecb_Padding, which build their cipher through generateEcbCipher. encryptCBC builds its
 * own cipher with the raw key bytes and the IV from getiv. The string helpers catch failures and
 * return an empty string (ECB) or null (CBC) instead of throwing.
 */
package cn.com.raldato.mlearning.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

public class SM4Utils {

    /**
     * 算法名称
     */
    public static final String ALGORIGTHM_NAME = "SM4";

    /**
     * SM4 组件算法
     */
    public static final String ALGORITHM = "SM4";

    /**
     * ECB模式，PKCS7Padding填充
     */
    public static final String ALGORITHM_NAME_ECB_PADDING = "SM4/ECB/PKCS7Padding";
    public static final String ALGORITHM_CBC_PADDING = "SM4/CBC/PKCS7Padding";

    /**
     * 默认密钥大小
     */
    public static final int DEFAULT_KEY_SIZE = 128;

    private static final String ENCODING = "UTF-8";
    static{
        // An already registered "BC" provider is removed first, so the bundled version replaces it
        // rather than being skipped.
        if(Security.getProvider("BC")!=null){
            double old = Security.getProvider("BC").getVersion();
            Log.d("Sm4","原有 version="+old);
            Security.removeProvider("BC");
        }
        if (Security.getProvider("BC") == null) {
            Log.d("Sm4","运行环境没有BouncyCastleProvider");
            // Registration by name is what lets generateKey and encryptCBC find the provider
            // through BouncyCastleProvider.PROVIDER_NAME.
            Security.addProvider(new BouncyCastleProvider());
            double newV =  Security.getProvider("BC").getVersion();
            Log.d("Sm4","现有version="+newV);
        }
    }
    /**
     * Fills a 32-byte array with one byte per shifted int (the cast keeps only the low 8 bits of
     * each result) and builds a String from it with the default charset; encryptCBC turns it back
     * into bytes with getBytes().
     */
    public static String getiv() {
        return new Object() {
            int t;
            public String toString() {
                byte[] buf = new byte[32];
                t = 385817003;
                buf[0] = (byte) (t >>> 7);
                t = 893938373; buf[1] = (byte) (t >>> 24);
                t = 617653005; buf[2] = (byte) (t >>> 18);
                t = 484800722; buf[3] = (byte) (t >>> 23);
                t = -654629314; buf[4] = (byte) (t >>> 22);
                t = 861541412; buf[5] = (byte) (t >>> 20);
                t = -190551856; buf[6] = (byte) (t >>> 9);
                t = -1088238266; buf[7] = (byte) (t >>> 6);
                t = 1638182535; buf[8] = (byte) (t >>> 24);
                t = 345542877; buf[9] = (byte) (t >>> 14);
                t = -886488883; buf[10] = (byte) (t >>> 1);
                t = 1735371192; buf[11] = (byte) (t >>> 3);
                t = -170366462; buf[12] = (byte) (t >>> 9);
                t = -2056150038; buf[13] = (byte) (t >>> 11);
                t = -1432783731; buf[14] = (byte) (t >>> 15);
                t = -782056162; buf[15] = (byte) (t >>> 16);
                t = 856092370; buf[16] = (byte) (t >>> 20);
                t = 589957260; buf[17] = (byte) (t >>> 20);
                t = 1821034219; buf[18] = (byte) (t >>> 21);
                t = -81696222; buf[19] = (byte) (t >>> 19);
                t = 1870368125; buf[20] = (byte) (t >>> 6);
                t = 691581797; buf[21] = (byte) (t >>> 4);
                t = -523816739; buf[22] = (byte) (t >>> 13);
                t = -912058544; buf[23] = (byte) (t >>> 11);
                t = 1764930606; buf[24] = (byte) (t >>> 16);
                t = 1666037724; buf[25] = (byte) (t >>> 14);
                t = -1238603826; buf[26] = (byte) (t >>> 20);
                t = -1489255210; buf[27] = (byte) (t >>> 2);
                t = -1942589518; buf[28] = (byte) (t >>> 12);
                t = -1441373987; buf[29] = (byte) (t >>> 9);
                t = -785278321; buf[30] = (byte) (t >>> 10);
                t = 1318380180; buf[31] = (byte) (t >>> 10);
                return new String(buf);
            }
        }.toString();
    }

    /**
     * ECB方式模式生成密钥对象
     * @param algorithmName 包含填充模式、分组模式、对称加密算法的字符串，例如：SM4/ECB/PKCS7Padding
     * @param mode 明文Mode.ENCRYPT或者密文Mode.DECRYPT模式
     * @param key 秘钥
     * @return Cipher对象
     * @throws Exception
     */
    private static Cipher generateEcbCipher(String algorithmName, int mode, byte[] key) throws Exception {
        // A fresh provider instance is passed directly, so this path does not rely on the static
        // registration.
        Cipher cipher = Cipher.getInstance(algorithmName, new BouncyCastleProvider());
        // SM4 uses 128-bit keys, so keyBytes is expected to be 16 bytes long.
        Key sm4Key = new SecretKeySpec(key, ALGORITHM);
        cipher.init(mode,sm4Key);
        return cipher;
    }


    /**
     * 生成默认密钥
     * @return byte[] 二进制密钥
     */
    public static byte[] generateKey() throws Exception{
        // 128 bits gives a 16-byte key, which is 32 characters once hex-encoded for encryptEcb.
        return generateKey(DEFAULT_KEY_SIZE);
    }


    /**
     * 生成密钥
     * @param keySize 密钥长度
     * @return byte[] 二进制密钥
     */
    public static byte[] generateKey(int keySize) throws Exception{
        // Looks the provider up by name, which works only because the static block registered it.
        KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
        kg.init(keySize, new SecureRandom());
        return kg.generateKey().getEncoded();
    }

    /**
     * 加密方法（ECB模式，PKCS7Padding填充方式）
     * @param key  密钥（16进制字符串）
     * @param paramStr   要加密的数据（字符串）
     * @param encodingCharset 编码方式
     * @return 加密后的16进制字符串
     */
    public static String encryptEcb(String key,String paramStr,String encodingCharset) {
        String cipherText = "";
        // Null or empty plaintext returns "" without encrypting, the same value returned on
        // failure.
        if (paramStr==null || "".equals(paramStr)) return cipherText;
        // The key is hex text: 32 hex characters decode to the 16 key bytes.
        byte[] keyData = ByteUtils.fromHexString(key);
        // Runs outside the try, so a null encodingCharset throws NullPointerException to the
        // caller.
        String charSet = encodingCharset.trim();
        // A blank charset falls back to UTF-8.
        if(charSet.length()<=0) charSet = ENCODING;
        try {
            // For example "abc" in UTF-8 is 3 bytes, padded to one 16-byte block, giving 32 hex
            // characters of ciphertext.
            byte[] srcData = paramStr.getBytes(charSet);
            // 加密
            byte[] cipherArray = SM4Utils.encrypt_Ecb_Padding(keyData, srcData);
            // 密文：16进制格式
            cipherText = ByteUtils.toHexString(cipherArray);
        }catch (Exception e) {
            Log.d("SM4_encryptEcb_Exception",e.toString());
            // A bad charset, key or cipher error all return "", which callers cannot tell apart
            // from empty input.
            return "";
        }
        return cipherText;
    }

    public static String encryptEcb(String key, String paramStr) {
        // Uses UTF-8 for the plaintext bytes.
        return encryptEcb(key, paramStr, ENCODING);
    }

    /**
     * SM4加密算法
     * @param keyBytes 密钥
     * @param srcData 原始数据
     * @return byte[] 加密结果
     */
    public static byte[] encrypt_Ecb_Padding(byte[] keyBytes, byte[] srcData) throws Exception {
        Cipher cipher = SM4Utils.generateEcbCipher(ALGORITHM_NAME_ECB_PADDING, Cipher.ENCRYPT_MODE, keyBytes);
        // PKCS7 always adds padding, so the output is the next multiple of 16 above the input
        // length: 15 bytes give 16, 16 bytes give 32.
        byte[] bs = cipher.doFinal(srcData);
        return bs;
    }

    /**
     * 解密（ECB模式，PKCS7Padding填充方式）1、先对“16进制的密文字符串”进行16进制解析，得到二进制密文数据；2、对“二进制密文数据”进行解密，得到二进制的明文。
     * @param keyHexString    密钥
     * @param dataHexString   密文（16进制字符串）
     * @param encodingCharset 编码方式
     * @return  解密后的字符串
     */
    public static String decryptEcb(String keyHexString, String dataHexString, String encodingCharset) {
        // Unlike encryptEcb, every step including the charset check runs inside the try, so a null
        // charset also ends as "".
        String decryptedStr = "";
        try {
            //解析密钥：16进制字符串 –> 二进制密钥
            byte[] keyData = ByteUtils.fromHexString(keyHexString);
            //解析密文：16进制字符串 –> 二进制密文
            byte[] cipherData = ByteUtils.fromHexString(dataHexString);
            //解密：二进制密文–> 二进制明文
            byte[] srcData = decrypt_Ecb_Padding(keyData, cipherData);
            //把二进制数据转化为原字符串
            String charSet = encodingCharset;
            if (charSet.trim().isEmpty()) {
                charSet = ENCODING;
            }
            decryptedStr = new String(srcData, charSet);
        } catch (Exception e) {
            // Malformed hex, a wrong key, bad padding or an unknown charset all produce "".
            decryptedStr = "";
        }
        return decryptedStr;
    }

    /**
     * SM4解密算法
     * @param keyBytes 二进制密钥
     * @param cipherText 二进制密文
     * @throws Exception
     * @return byte[]  解密后的二进制明文
     */
    public static byte[] decrypt_Ecb_Padding(byte[] keyBytes, byte[] cipherText) throws Exception {
        Cipher cipher = generateEcbCipher(ALGORITHM_NAME_ECB_PADDING, Cipher.DECRYPT_MODE, keyBytes);
        // doFinal removes the PKCS7 padding, so the result is the original plaintext length.
        return cipher.doFinal(cipherText);
    }

    /**
     * SM4  CBC加密
     * @param data 要加密的数据
     * @param key 密钥
     * @param encodingCharset 数据的编码方式
     * @return 加密后的16进制字符串，出错时返回null
     */
    public static String encryptCBC(String data, String key, String encodingCharset) {
        try{
            // Looks the provider up by name, relying on the static registration.
            Cipher cipher = Cipher.getInstance(ALGORITHM_CBC_PADDING, BouncyCastleProvider.PROVIDER_NAME);
            // Unlike the ECB path, the key string is not hex-decoded; its bytes in the default
            // charset are used directly, so 16 ASCII characters give a 16-byte key.
            Key sm4Key = new SecretKeySpec(key.getBytes(), ALGORITHM);
            // The IV bytes come from the string built in getiv, converted back with getBytes().
            AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(getiv().getBytes());
            cipher.init(Cipher.ENCRYPT_MODE,sm4Key,algorithmParameterSpec);
            // The plaintext is encoded with the given charset; a null or unknown charset throws
            // and ends in the null return.
            byte[] enBytes = cipher.doFinal(data.getBytes(encodingCharset));
            return ByteUtils.toHexString(enBytes);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Any failure returns null, unlike the ECB helpers, which return "".
        return  null;
    }

}
