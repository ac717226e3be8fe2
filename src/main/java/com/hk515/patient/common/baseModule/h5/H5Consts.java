/*
 * Holds the relative page paths, fixed page addresses and JSON key names used by the H5 web
 * screens, and turns a relative page path into a full address. getH5URL puts the base URL that
 * HttpManager returns for the application instance in front of the path. The two JSON keys name
 * the fields of the callback objects that H5ModelUtils builds.
 */
package com.hk515.patient.common.baseModule.h5;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.baseModule.request.HttpManager;

public class H5Consts {

    /**
     * Points at a page bundled in the app's assets, so it is loaded as it stands, without the base
     * URL in front.
     */
    public static final String LOAD_PAY_URL = "file:///android_asset/pay_demo.html";

    /** 预约挂号详情 */
    public static final String URL_REGISTRATION_DETAIL = "page/bookdetail.html";
    /** 预约挂号 */
    public static final String URL_APPOINTMENT = "page/book.html";
    /** 取号列表 */
    public static final String URL_TAKE_NUMBER = "page/take-numlist.html";
    /** 排队叫号详情 */
    public static final String URL_QUEUE = "page/wd-queue-info.html";
    /** 检验检查详情 */
    public static final String URL_INSPECTION = "page/wd-examine-check.html";
    /** 在院缴费详情 */
    public static final String URL_IN_HOS = "page/wd-hosp-pay.html";

    /** 送货至医院的H5添加地址 (添加/修改地址) */
    public static final String H5_WANT_DELIVERY = "page/drag-delivery.html#/";
    /** 送货至医院成功展示界面 */
    public static final String CONFIRM_SUCCESS = "page/drag-delivery-confirm-success.html";
    /** 我的服务订单页面 */
    public static final String H5_SERVICE_ORDER = "page/my-service-order-index.html";

    /** 首页功能1 */
    public static final String HOME_FUNCTION_1 = "http://demo.patient-app.example/statics/demo/pages/visits-index.html";
    /** 首页功能2 */
    public static final String HOME_FUNCTION_2 = "";
    /** 首页功能3 */
    public static final String HOME_FUNCTION_3 = "";
    /** 首页功能4 */
    public static final String HOME_FUNCTION_4 = "http://m.patient-app.example/health/";
    /** hospital */
    //医院科室
    public static final String H5_HOSP_DEPARTMENT = "page/hosp-department.html?hospitalId=";
    //医院介绍
    public static final String H5_HOSP_INTRODUCE = "page/hosp-introduce.html?hospitalId=";
    /** json keys */
    public static final String JSON_KEY_CODE = "code";
    /**
     * Together with JSON_KEY_CODE, this names the two fields of every bridge reply: the code and
     * the payload.
     */
    public static final String JSON_KEY_DATA = "data";

    /**
     * Plain concatenation with no separator added. For example, a base URL ending in a slash plus
     * "page/book.html" gives the full page address. A null itemUrl appends the text "null".
     */
    public static String getH5URL(String itemUrl) {
        String url = HttpManager.getBaseUrl(BaseApplication.getInstance()) + itemUrl;
        return url;
    }
}
