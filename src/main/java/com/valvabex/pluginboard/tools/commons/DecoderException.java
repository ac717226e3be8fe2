/*
 * Checked decoding failure; Base64.decode(Object) throws it for unsupported inputs and wraps JDK
 * decoding errors as its cause.
 */
package com.valvabex.pluginboard.tools.commons;

/**
 * 解码失败时由 {@link Decoder} 抛出。
 */
public class DecoderException extends Exception {

    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
