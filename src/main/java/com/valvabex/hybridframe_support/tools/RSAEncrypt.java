/*
 * Delegates to a new ContentTransformer on each call: plain text comes back unchanged, prefixed
 * text comes back decoded, and null or undecodable input gives null.
 */
package com.valvabex.hybridframe_support.tools;

import com.valvabex.hybridframe_support.content.ContentTransformer;

/**
 * 旧版（HF-Support）清单与内载包 .config 的解码，格式同 {@link ContentTransformer}。
 */
public class RSAEncrypt {

    public String decodeStr(String content) {
        return new ContentTransformer().transform(content);
    }
}
