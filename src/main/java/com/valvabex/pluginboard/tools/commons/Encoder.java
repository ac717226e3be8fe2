package com.valvabex.pluginboard.tools.commons;

/**
 * Provides the highest level of abstraction for Encoders.
 * <p>
 * This is the sister interface of {@link Decoder}.
 * </p>
 */
public interface Encoder {

    /**
     * Encodes an "Object" and returns the encoded content as an Object. The
     * Object is an object capable of being encoded by this Encoder.
     * 
     * @param source
     *            the object to encode
     * @return A "encoded" Object
     * @throws EncoderException
     *             if the object cannot be encoded
     */
    Object encode(Object source) throws EncoderException;
}
