/*
 * Defines the request codes used when H5 bridge calls open native screens for a result; the five
 * values run from 101 to 105 and are distinct.
 */
package com.hk515.patient.h5;

public class H5ReqCodeConsts {

    /**
     * h5去新增就诊人
     */
    public static final int REQUEST_CODE_ADD_PATIENT = 101;

    /**
     * h5去新增就诊卡
     */
    public static final int REQUEST_CODE_ADD_CARD = 102;

    /**
     * h5去支付
     */
    public static final int REQUEST_CODE_PAY = 103;

    /**
     * h5去登录
     */
    public static final int REQUEST_CODE_LOGIN = 104;

    /**
     * 去实名认证
     */
    public static final int REQUEST_CODE_CERTIFICATE = 105;
}
