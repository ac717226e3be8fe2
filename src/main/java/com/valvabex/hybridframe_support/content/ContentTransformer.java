package com.valvabex.hybridframe_support.content;

import java.nio.charset.Charset;

/**
 * 清单与校验文件的内容编码。
 * <p>
 * 插件清单（.config）、md5.list 中的值可以明文存放，也可以编码存放：
 * 编码形式为前缀 {@value #PREFIX} 加上 UTF-8 文本的 Base64。
 * {@link #transform} 把编码形式还原成明文，明文原样返回。
 * </p>
 */
public class ContentTransformer {

    public static final String PREFIX = "PAFB64:";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @param content 明文或编码内容
     * @return 明文；null 返回 null；编码内容无法解码时返回 null
     */
    public String transform(String content) {
        if (content == null) {
            return null;
        }
        // The prefix check ignores surrounding whitespace, but plain text is returned untrimmed.
        String text = content.trim();
        if (!text.startsWith(PREFIX)) {
            return content;
        }
        try {
            // The MIME decoder accepts line breaks in the Base64 body.
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(text.substring(PREFIX.length()));
            return new String(bytes, UTF8);
        } catch (IllegalArgumentException e) {
            // Undecodable encoded content gives null, not the original text.
            return null;
        }
    }

    /**
     * 生成编码形式（服务端和测试打包时使用）
     */
    public static String encode(String plain) {
        // plain must not be null.
        return PREFIX + java.util.Base64.getEncoder().encodeToString(plain.getBytes(UTF8));
    }
}
