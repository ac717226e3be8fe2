/*
 * Adapts java.util.Base64 to the Encoder and Decoder interfaces. Encoding uses the basic encoder,
 * so the output has no line breaks, and decoding uses the MIME decoder, which skips characters
 * outside the alphabet. Every static entry point returns null for null input instead of throwing.
 */
package com.valvabex.pluginboard.tools.commons;

import java.nio.charset.Charset;

/**
 * Base64编解码（RFC 2045），编码不分行；解码时忽略非Base64字符（如换行），与commons-codec的行为一致。
 */
public class Base64 implements BinaryEncoder, BinaryDecoder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encodeBase64(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encode(binaryData);
    }

    public static String encodeBase64String(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        // Example: the bytes of "fo" encode to "Zm8=", padded to a multiple of four characters.
        return new String(encodeBase64(binaryData), UTF8);
    }

    public static byte[] decodeBase64(String base64String) {
        if (base64String == null) {
            return null;
        }
        return java.util.Base64.getMimeDecoder().decode(base64String);
    }

    public static byte[] decodeBase64(byte[] base64Data) {
        if (base64Data == null) {
            return null;
        }
        return java.util.Base64.getMimeDecoder().decode(base64Data);
    }

    @Override
    public byte[] encode(byte[] input) {
        return encodeBase64(input);
    }

    @Override
    public Object encode(Object source) throws EncoderException {
        if (!(source instanceof byte[])) {
            throw new EncoderException("Parameter supplied to Base64 encode is not a byte[]");
        }
        return encode((byte[]) source);
    }

    @Override
    public byte[] decode(byte[] input) {
        return decodeBase64(input);
    }

    @Override
    public Object decode(Object source) throws DecoderException {
        // Malformed input such as bad padding raises IllegalArgumentException from the JDK
        // decoder; only this Object overload turns it into the checked DecoderException, while
        // decode(byte[]) and decodeBase64 let it propagate.
        try {
            if (source instanceof byte[]) {
                return decode((byte[]) source);
            } else if (source instanceof String) {
                return decodeBase64((String) source);
            }
        } catch (IllegalArgumentException e) {
            throw new DecoderException(e.getMessage(), e);
        }
        throw new DecoderException("Parameter supplied to Base64 decode is not a byte[] or a String");
    }
}
