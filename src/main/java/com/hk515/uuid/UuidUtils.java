/*
 * Builds a random version 4 UUID and returns it in the standard hyphenated text form.
 */
package com.hk515.uuid;

import java.util.UUID;

public class UuidUtils {

    /**
     * 生成随机UUID字符串
     *
     * @return
     */
    public static String generateUuid() {
        UUID.randomUUID();
        return UUID.randomUUID().toString();
    }
}
