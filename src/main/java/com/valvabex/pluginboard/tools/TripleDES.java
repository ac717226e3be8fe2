/*
 * Encrypts and decrypts strings with Triple DES, turning a text key into a 24-byte key spec and
 * carrying the ciphertext as Base64 text. encrypt and decrypt build the cipher from the same key
 * bytes, so text comes back only under the key it was encrypted with. Both methods print any
 * failure and return null.
 */
package com.valvabex.pluginboard.tools;

import com.valvabex.pluginboard.tools.commons.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDES  {

    private static final String UNICODE_FORMAT="UTF8";
    private static final String DESEDE_ENCRYPTION_SCHEME="DESede";

    public static String encrypt(final String strEncrypt,final String key)
    {
        // Stays null if any step throws, so a null key or input, or a cipher failure, gives the
        // caller null.
        String strReturnText=null;
        try {
            byte[] arrayBytes = keyAsBytes(key);

            DESedeKeySpec objDESEdeKeySpec=new DESedeKeySpec(arrayBytes);
            Cipher objCipher=Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
            objCipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME).generateSecret(objDESEdeKeySpec));
            // The plaintext is encoded as UTF-8, and decrypt decodes with the same charset, so
            // non-ASCII text survives the round trip.
            byte[] arrayText=strEncrypt.getBytes(UNICODE_FORMAT);
            strReturnText=Base64.encodeBase64String(objCipher.doFinal(arrayText));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturnText;
    }

    public static String decrypt(String strEncryptText,String key)
    {
        String strReturnText=null;
        try {
            byte[] arrayBytes = keyAsBytes(key);
            DESedeKeySpec objDESEdeKeySpec=new DESedeKeySpec(arrayBytes);
            Cipher objCipher=Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
            objCipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME).generateSecret(objDESEdeKeySpec));
            // Reverses encrypt: Base64 text to cipher bytes, then decryption, then UTF-8 bytes
            // back to a String. A wrong key or altered text can make doFinal throw, which leaves
            // null.
            strReturnText=new String(objCipher.doFinal(Base64.decodeBase64(strEncryptText)), UNICODE_FORMAT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturnText;
    }

    // Keys shorter than 24 bytes are left-padded with zero bytes
    private static byte[] keyAsBytes(String key) throws UnsupportedEncodingException {
        byte[] arrayBytes = key.getBytes(UNICODE_FORMAT);
        // Example: the key "abc" gives 3 bytes, copied into positions 21 to 23 of a zeroed 24-byte
        // array. Longer keys pass through unchanged, and DESedeKeySpec reads only their first 24
        // bytes.
        if (arrayBytes.length < 24) {
            byte[] temp = new byte[24];
            System.arraycopy(arrayBytes, 0, temp, 24 - arrayBytes.length, arrayBytes.length);
            arrayBytes = temp;
        }
        return arrayBytes;
    }

    /**
     * Round-trips a sample string through encrypt and decrypt, then prints the plaintext, the
     * ciphertext and the recovered text.
     */
    public static void main(String[] args) {
        String value="aditest";
        String decodedValue="Thisasdadsadasfsadfsdfsadfsdfasdfasdfsfgasfgasdfasdf";
        String returnValue=encrypt("aditest",decodedValue);
        String value1=decrypt(returnValue,decodedValue);
        System.out.println("String To Encrypt: "+ value);
        System.out.println("Encrypted Value :" + returnValue);
        System.out.println("Decrypted Value :"+value1);

    }
}
