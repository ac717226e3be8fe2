/*
 * Narrows Decoder to byte arrays: encoded bytes in, decoded bytes out.
 */
package com.valvabex.pluginboard.tools.commons;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] input);
}
