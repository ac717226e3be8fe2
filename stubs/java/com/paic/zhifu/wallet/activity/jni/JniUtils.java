/*
 * Stand-in for the wallet app's native library com.paic.zhifu.wallet.activity.jni.JniUtils
 * (a JNI .so, not on Maven Central). Called by VehicleManager.getPmInfo (pb_getPM).
 * Does the same kind of work in Java: picks a key slot from the card number and device id,
 * and encrypts the data with AES under a key derived from the device id, the date and the slot.
 */
package com.paic.zhifu.wallet.activity.jni;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JniUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** key slot 0..15 */
    public static int getPMKeyIndex(String num, String deviceId) {
        byte[] d = sha256(String.valueOf(num) + "|" + String.valueOf(deviceId));
        return d[0] & 0x0f;
    }

    /** Base64 AES/ECB/PKCS5 ciphertext of data; "" on failure */
    public static String getPM(String data, String deviceId, String date, int keyIndex) {
        try {
            byte[] key = new byte[16];
            System.arraycopy(sha256(deviceId + "|" + date + "|" + keyIndex), 0, key, 0, 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return java.util.Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(UTF8)));
        } catch (Exception e) {
            return "";
        }
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
