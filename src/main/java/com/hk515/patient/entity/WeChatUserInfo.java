/*
 * Carries the two values as a Serializable pair with no validation; either one stays null until it
 * is set.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 微信授权登录得到的信息，绑定手机号注册时使用
 */
public class WeChatUserInfo implements Serializable {
    private String code; // 授权码
    private String openId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
