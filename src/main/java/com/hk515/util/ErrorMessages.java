/*
 * Holds the prompt texts shown when form input fails a check, as public compile-time String
 * constants; the class has no methods or state. Several later names are aliases assigned from
 * earlier constants, so they follow those constants. A few repeat the same text as separate
 * literals and must be edited on their own.
 */
package com.hk515.util;

/**
 * The oldest version's input-check messages.
 */
public class ErrorMessages {

    /**
     * CAPTCHA_EMPTY and AUTH_CODE_EMPTY hold identical text, as do CAPTCHA_MISMATCH and
     * AUTH_CODE_WRONG, yet each pair is two literals, so rewording one leaves the other unchanged.
     */
    public static final String CAPTCHA_EMPTY = "请输入验证码";
    public static final String CAPTCHA_MISMATCH = "验证码输入错误";
    /**
     * The 6 to 16 character rule lives only in the wording; nothing in this class enforces a
     * length.
     */
    public static final String PWD_LENGTH_ERROR = "请输入6-16个字符的密码";
    public static final String PWD_SPACE_ERROR = "请输入6-16个字符的密码，不能有空格";
    public static final String PWD_FORMAT_ERROR = "请输入6-16个字符的密码，不能有中文";

    public static final String LOGIN_EMPTY = "帐号或密码不能为空";
    public static final String LOGIN_INVALID = "帐号或密码错误，请重新输入";
    public static final String PASSWORD_EMPTY = "请输入密码";
    public static final String PASSWORD_INVALID = "请输入6-16个字符的密码，不能有空格或中文";
    public static final String USER_NAME_EMPTY = "请输入用户名或手机号";
    public static final String USER_NAME_INVALID = "请输入4-30个字符的用户名或手机号";
    public static final String AUTH_CODE_EMPTY = "请输入验证码";
    public static final String AUTH_CODE_WRONG = "验证码输入错误";
    public static final String PHONE_EMPTY = "请输入手机号";
    public static final String PHONE_INVALID = "请输入11位正确的手机号码";
    public static final String NAME_EMPTY = "请输入真实姓名";
    public static final String NAME_INVALID = "请输入2-20个字的中文或英文姓名";
    public static final String BIRTHDAY_EMPTY = "请选择出生日期";
    public static final String BIRTHDAY_INVALID = "出生日期不能晚于今天";
    public static final String CERTIFICATE_EMPTY = "请输入证件号码";
    public static final String CERTIFICATE_INVALID = "证件号码不能有空格或特殊字符";
    public static final String CITY_EMPTY = "请选择所在城市";
    public static final String PHONE_NOT_VERIFIED = "该手机号未通过验证，请重新获取验证码";

    public static final String KEYWORD_EMPTY = "请输入搜索关键字";
    public static final String KEYWORD_HAS_SPACE = "搜索关键字不能有空格";

    /** The doctor chat's prompts: sending needs a service with the doctor. */
    public static final String DEFAULT_PROMPT_MESSAGE = "您与该医生暂无有效的咨询服务，请先购买医生的服务";
    /**
     * Every alias here is a constant expression, so Java inlines its text into the classes that
     * use it; a change to the source constant takes effect there only when those classes are
     * recompiled.
     */
    public static final String DEFAULT_PROMPT = DEFAULT_PROMPT_MESSAGE;
    public static final String SERVICE_TIP = "该医生暂未开通此项服务";

    /** The patient and medical-record forms (add a patient, complete the record). */
    public static final String BIRTH_DATE_NOT_SELECTED = BIRTHDAY_EMPTY;
    public static final String BIRTH_DATE_AFTER_NOW = BIRTHDAY_INVALID;
    public static final String CARD_TYPE_EMPTY = "请选择证件类型";
    public static final String CARD_NUM_EMPTY = CERTIFICATE_EMPTY;
    public static final String EMPTY_REAL_NAME = NAME_EMPTY;
    public static final String INVALID_REAL_NAME = NAME_INVALID;
    public static final String EMPTY_BIRTH_DATE = BIRTHDAY_EMPTY;
    public static final String INVALID_BIRTH_DATE = BIRTHDAY_INVALID;
    public static final String EMPTY_CITY = CITY_EMPTY;
    public static final String EMPTY_TREAT_TIME = "请选择就诊时间";
    public static final String EMPTY_DIAGNOSIS = "请输入确诊疾病";
    public static final String INVALID_TREAT_TIME = "就诊时间不能晚于今天";
    public static final String INVALID_DOCTOR_NAME = "请输入2-20个字的中文或英文医生姓名";

    /**
     * These repeat the text of CERTIFICATE_EMPTY and CARD_TYPE_EMPTY as separate literals rather
     * than aliases.
     */
    public static final String EMPTY_CERTIFICATE_NUMBER = "请输入证件号码";
    public static final String EMPTY_CERTIFICATE_TYPE = "请选择证件类型";
}
