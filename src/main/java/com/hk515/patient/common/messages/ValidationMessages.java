/*
 * Holds app-wide static values: the debug switch read by the crash and report code, fixed Chinese
 * validation messages for account, password, phone number, agreement and verification code input,
 * a one-element class array, and a fixed list of channel code strings.
 */
package com.hk515.patient.common.messages;

import com.hk515.patient.entity.City;

public class ValidationMessages {

    /**
     * 调试开关
     */
    public static boolean debug = false;
    public static String accountOrPasswordEmpty = "帐号或密码不能为空";
    public static String accountOrPasswordError = "帐号或密码错误，请重新输入";
    /**
     * The three password messages all state the same rule, a password of 6 to 16 characters.
     */
    public static String passwordLengthInvalid = "请输入6-16个字符的密码";
    public static String passwordHasChinese = "请输入6-16个字符的密码，不能有中文";
    public static String passwordHasSpace = "请输入6-16个字符的密码，不能有空格";
    public static String passwordMismatch = "两次密码不一致";
    public static String enterPhoneNumber = "请输入手机号";
    public static String phoneNumberInvalid = "请输入11位正确的手机号码";
    public static String agreeProtocolRequired = "请同意并勾选注册使用协议及隐私协议";
    public static String enterVerifyCode = "请输入验证码";

    public static Class[] cityClasses = new Class[]{City.class};

    /**
     * Fields in an interface are implicitly public static final, so the array reference is
     * constant, though its elements can still be changed.
     */
    public interface ChannelCodes {
        String[] channelCodes = {
                "qudao23", "qudao24",
                "qudao25", "qudao26",
                "qudao27", "qudao28",
                "qudao29", "qudao30",
                "qudao31", "qudao32",
                "qudao33", "qudao34",
                "qudao35", "qudao36",
                "qudao37", "qudao38",
                "qudao39", "qudao40"
        };
    }


}
