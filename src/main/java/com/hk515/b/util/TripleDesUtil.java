/*
 * Encrypts and decrypts UTF-8 strings with Triple DES in CBC mode with PKCS5 padding, using a key
 * and IV fixed in the code. Both directions build a fresh Cipher through cipher. Both pass the
 * bytes through Codec for their text form, so decrypt reverses encrypt only through the matching
 * Codec.decode and Codec.encode.
 */
package com.hk515.b.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesUtil {
    public static String decrypt(String encrypt) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Throws BadPaddingException when the input was not produced with the same key and IV.
        byte[] clearByte = cipher(Cipher.DECRYPT_MODE).doFinal(Codec.decode(encrypt));

        return new String(clearByte, "utf-8");
    }

    public static String encrypt(String plain) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return Codec.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("utf-8")));
    }

    private static Cipher cipher(int mode) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // DESedeKeySpec uses the first 24 bytes of this array and throws InvalidKeyException if
        // there are fewer. getBytes uses the platform default charset.
        byte[] key = "DESEDE_KEY_PLACEHOLDER_000000000".getBytes();
        DESedeKeySpec dks = new DESedeKeySpec(key);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keyFactory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

        // CBC mode needs an 8-byte IV, which these bytes supply; the same IV is used for every
        // message.
        IvParameterSpec ips = new IvParameterSpec("hkQjApi0".getBytes());

        cipher.init(mode, deskey, ips);

        return cipher;
    }
}
