package com.valvabex.pluginboard.tools.commons;

/**
 * Provides the high level interface for decoders.
 *
 */
public interface Decoder {

    /**
     * Decodes an "encoded" Object and returns a "decoded" Object.
     * <p>
     * A DecoderException will be thrown if the decode method fails.
     * </p>
     * 
     * @param source
     *            the object to decode
     * @return a "decoded" object
     * @throws DecoderException
     *             if the object cannot be decoded
     */
    Object decode(Object source) throws DecoderException;

}
