package com.hk515.patient.common.constants;

/**
 * 输入校验提示语
 */
public class TipMessages {

    /**
     * 帐号或密码为空
     */
    public static final String EMPTY_INPUT = "帐号或密码不能为空";

    /**
     * 帐号或密码格式不合法
     */
    public static final String INVALID_INPUT = "帐号或密码错误，请重新输入";
}
