/*
 * Wraps the static sqlite3sec.Encry call: four strings go in, its result comes out, and nothing is
 * checked here.
 */
package com.valvabex.crypto;

import com.paic.zhifu.wallet.activity.db.sqlite3sec;

/**
 * 敏感信息加密（pb_encry），由钱包的本地加密库完成
 */
public class CryptoUtil {

    /**
     * @return 密文；参数顺序与旧版执行器相同：sqlite3sec.Encry(第二项, 第一项, 第三项, 第四项)
     */
    public static String encrypt(String first, String second, String third, String fourth) {
        return sqlite3sec.Encry(second, first, third, fourth);
    }
}
