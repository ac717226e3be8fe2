/*
 * Signs text with an RSA private key using SHA1withRSA and builds a key=value string carrying the
 * Base64 signature. signParams joins the parameter values and passes them to sign. sign decodes
 * the PKCS#8 key and calls signBytes.
 */
package com.hk515.b.util;

import android.text.TextUtils;

import com.valvabex.pluginboard.tools.commons.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

/**
 * RSA安全数字签名
 *
 */
public class RsaSigner {

    private static byte[] signBytes(byte[] content, PrivateKey priKey)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature signa = Signature.getInstance("SHA1withRSA");
        signa.initSign(priKey);
        signa.update(content);

        return signa.sign();
    }

    public static String sign(String content, String privateKey) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // privateKey must be Base64 text of a PKCS#8-encoded RSA private key; otherwise
        // generatePrivate throws InvalidKeySpecException.
        PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                Base64.decodeBase64(privateKey));

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);

        // The content is signed as UTF-8 bytes, so a verifier must encode the same text the same
        // way.
        byte[] temp = signBytes(content.getBytes(Charset.forName("UTF-8")),
                priKey);

        return Base64.encodeBase64String(temp);
    }

    /**
     * 生成签名字符串
     */
    public static String signParams(Map<String, String> params, String privateKey) throws InvalidKeyException,
                                    NoSuchAlgorithmException, SignatureException, InvalidKeySpecException{

        // Returns null, without signing, for a null or empty map or an empty key.
        if(params == null || params.size() == 0 || TextUtils.isEmpty(privateKey)){
            return null;
        }

        StringBuffer sb = new StringBuffer();
        StringBuffer signBuffer = new StringBuffer();
        int size = params.size();
        int index = 0;
        // Both the signed text and the output string follow the map's own iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Only values are signed, joined by "&" with no trailing separator; keys appear only
            // in the output string. For example, {a=1, b=2} signs "1&2" and returns
            // "a=1&b=2&sign=" followed by the Base64 signature.
            sb.append(value);
            if(index++ < size - 1) {
                sb.append("&");
            }
            signBuffer.append(key).append("=").append(value).append("&");
        }

        String sign = sign(sb.toString(), privateKey);
        signBuffer.append("sign").append("=").append(sign);

        return signBuffer.toString();
    }

}
