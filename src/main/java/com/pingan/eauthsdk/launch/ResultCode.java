package com.pingan.eauthsdk.launch;

/**
 * 启动活体检测结果返回码
 */
public enum ResultCode {
    SUCCESS, //检测成功
    DETECT_TIMEOUT, //检测超时
    NON_CONTINUITY_ATTACK, //非连续性攻击
    SELF_QUIT, //主动退出
}
