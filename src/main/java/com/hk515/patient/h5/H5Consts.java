/*
 * Holds the relative H5 page paths, the hospital-page query prefixes, the JSON keys used in
 * callback objects and a local asset page address. getH5URL turns a relative path into a full
 * address by putting the base URL from RequestManager for the application instance in front of it.
 */
package com.hk515.patient.h5;

import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.net.RequestManager;

/**
 * Description : HKWebView 常量
 */
public class H5Consts {

    /**
     * 预约挂号我的页面
     */
    public static final String URL_APPOINTMENT = "page/book.html";

    /**
     * 排队列表页面
     */
    public static final String URL_QUEUE = "page/wd-queue-info.html";

    /**
     * 住院缴费页面
     */
    public static final String URL_IN_HOS = "page/wd-hosp-pay.html";

    /**
     * 检验单
     */
    public static final String URL_INSPECTION = "page/wd-examine-check.html";

    /**
     * 预约挂号订单详情
     */
    public static final String URL_REGISTRATION_DETAIL = "page/bookdetail.html";

    /**
     * 取号单
     */
    public static final String URL_TAKE_NUMBER = "page/take-numlist.html";

    /**
     * json key
     */
    public static final String JSON_KEY_CODE = "code";
    /**
     * These two keys are the only fields of the callback objects that H5ModelUtils builds: code is
     * -1 in the default failure object and 0 in a success object, and data holds the payload.
     */
    public static final String JSON_KEY_DATA = "data";

    /**
     * 获取H5的地址
     */
    public static String getH5URL(String url) {
        // Plain concatenation adds no separator, so the result is well formed only if the base URL
        // supplies any needed slash; for example, URL_QUEUE yields the base followed by
        // "page/wd-queue-info.html".
        return RequestManager.getBaseUrl(BaseApplication.getInstance()) + url;
    }

    /**
     * 医院介绍
     */
    public static final String H5_HOSP_INTRODUCE = "page/hosp-introduce.html?hospitalId=";

    /**
     * 医院科室
     */
    public static final String H5_HOSP_DEPARTMENT = "page/hosp-department.html?hospitalId=";

    /**
     * 加载支付page
     */
    public static final String LOAD_PAY_URL = "file:///android_asset/pay_demo.html";
}
