/*
 * Checked encoding failure; Base64.encode(Object) throws it when the argument is not a byte array.
 */
package com.valvabex.pluginboard.tools.commons;

/**
 * 编码失败时由 {@link Encoder} 抛出。
 */
public class EncoderException extends Exception {

    public EncoderException(String message) {
        super(message);
    }

    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
