package com.hk515.patient.network;

import android.app.Activity;
import android.content.Context;

import com.hk515.patient.common.baseModule.request.BaseHttpManager;
import com.hk515.patient.common.baseModule.request.RequestConfig;

/**
 * The middle version's named requests, sent through the main version's request layer (same base
 * URL, headers and {code,msg,data} reply).
 */
public class RequestManager extends BaseHttpManager {

    private static RequestManager instance;

    /**
     * Keeps the application context so that the singleton holds no activity.
     */
    private RequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create two instances. Contexts passed after the first are
     * ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /** 取消预约订单 */
    public void cancelAppointmentOrder(RequestBuilder builder) {
        send("appointmentOrder/cancelAppointmentOrder", builder);
    }

    /** 预约订单的退款信息 */
    public void requestRefundInfo(RequestBuilder builder) {
        send("appointmentOrder/queryRefundInfo", builder);
    }

    /** 收藏的医生、医院数 */
    public void getCollectCount(RequestBuilder builder) {
        send("patientUser/queryCollectCount", builder);
    }

    /** 医院主页 (the hospital's detail) */
    public void getHospitalHomePage(RequestBuilder builder) {
        send("preTreatment/getHospitalDetail", builder);
    }

    /** 收藏 */
    public void addCollect(RequestBuilder builder) {
        send("patientUser/addCollect", builder);
    }

    /** 取消收藏 */
    public void cancelCollect(RequestBuilder builder) {
        send("patientUser/deleteCollect", builder);
    }

    /** 就诊人及其在该医院的就诊卡 */
    public void getPatientMembers(RequestBuilder builder) {
        send("patientUser/queryOfPatientInfomation", builder);
    }

    /**
     * With a parent view the request shows its status views there (error view with retry); from
     * an activity it shows the loading message, if any; otherwise it runs silently.
     */
    private void send(String path, RequestBuilder builder) {
        // The named requests differ only in path. Params and callback pass on as the builder holds
        // them, null included.
        RequestConfig config = new RequestConfig().setUrl(path).setParams(builder.params).setCallback(builder.callback);
        if (builder.context instanceof Activity) {
            config.setActivity((Activity) builder.context);
        }
        // A parent view counts only with an Activity context. Without one the view is ignored and
        // the request runs silently.
        if (builder.parentView != null && config.getActivity() != null) {
            config.setView(builder.parentView);
            postWithToast(config);
        } else if (config.getActivity() != null) {
            config.setErrorMessage(builder.loadingMessage);
            getWithToast(config);
        } else {
            getSilently(config);
        }
    }
}
