/*
 * Narrows Encoder to byte arrays: raw bytes in, encoded bytes out.
 */
package com.valvabex.pluginboard.tools.commons;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] input);
}
