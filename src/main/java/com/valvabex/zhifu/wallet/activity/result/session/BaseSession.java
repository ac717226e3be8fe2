/*
 * Holds the server's result code and message; a null code never counts as a success.
 */
package com.valvabex.zhifu.wallet.activity.result.session;

/**
 * 会话数据的基类：服务端返回的结果码和说明
 */
public class BaseSession {
    public String resultCode;
    public String resultMsg;

    /** 结果码 1000 表示成功 */
    public boolean isSuccess() {
        return "1000".equals(resultCode);
    }
}
