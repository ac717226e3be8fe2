/*
 * Stand-in for the wallet app's native encryption helper com.paic.zhifu.wallet.activity.db.sqlite3sec
 * (JNI, not on Maven Central). Called through com.valvabex.crypto.CryptoUtil (pb_encry) and
 * VehicleExecutor.encry. Encrypts the last two fields with AES under a key derived from the first two.
 */
package com.paic.zhifu.wallet.activity.db;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class sqlite3sec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Base64 AES/ECB/PKCS5 ciphertext of "third|fourth" under SHA-256(first|second)[0..16); "" on failure */
    public static String Encry(String first, String second, String third, String fourth) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((first + "|" + second).getBytes(UTF8));
            byte[] key = new byte[16];
            System.arraycopy(digest, 0, key, 0, 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return java.util.Base64.getEncoder().encodeToString(c.doFinal((third + "|" + fourth).getBytes(UTF8)));
        } catch (Exception e) {
            return "";
        }
    }
}
