/*
 * Page-callable handlers that open native screens from an H5 page. Most read their parameters from
 * the parsed msg object and do nothing when it is missing; the appointment-orders, add-patient and
 * wallet-binding calls ignore the payload. A call that takes a JSCallBack stores it in
 * H5WebViewAcitivty.jsbCallBack before starting the next screen, so the page gets callBackJson
 * once the web activity resumes. Each handler casts the WebView's context to an Activity or
 * BaseActivity, so the view must be hosted in one.
 */
package com.hk515.patient.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.hk515.jsbridge.callback.JSCallBack;
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.advice.register.AddCardActivity;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.mine.patient_manager.AddPatientInfoActivity;
import com.hk515.patient.mine.registration.RegistrationOrderActivity;
import com.hk515.patient.mine.registration.TreatmentTipsActivity;
import com.hk515.patient.pay.PayDispatcher;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.visit.HospitalHomePageActivity;
import com.hk515.patient.visit.PayServiceActivity;

import org.json.JSONObject;

public class HKBridgeFun extends HKBridgeBaseFun {

    /**
     * Opens the doctor home page with the msg's doctorId and doctorType, and a missing doctorType
     * is sent as 0; the bundle matches hkJSCallToDoctorHomePage.
     */
    public static void hkJSCallToReAppointment(WebView view, JSONObject jsonObject){
        JSONObject msgJson = getMsgJsonObject(jsonObject);
        if(msgJson != null) {
            Bundle bundle = new Bundle();
            bundle.putString("DoctorId",msgJson.optString("doctorId"));
            bundle.putInt("Doctor_Type",msgJson.optInt("doctorType"));
            IntentUtils.startActivity((BaseActivity) view.getContext(), DoctorHomePageActivity.class, bundle);
        }
    }

    /**
     * Opens TreatmentTipsActivity with the msg's hospitalId under HOSPITAL_ID plus a second int
     * entry read from msg.
     */
    public static void hkJSCallToSeeDoctorTips(WebView view, JSONObject jsonObject){
        JSONObject msgJson = getMsgJsonObject(jsonObject);
        if(msgJson != null) {
            BaseActivity context = (BaseActivity) view.getContext();
            Bundle bundle = new Bundle();
            bundle.putString("HOSPITAL_ID", msgJson.optString("hospitalId"));
            bundle.putInt("", msgJson.optInt(""));
            IntentUtils.startActivity(context, TreatmentTipsActivity.class, bundle);
        }
    }

    public static void hkJSCallToPayWithData(WebView view, JSONObject jsonObject, JSCallBack jsbCallBack) {
        JSONObject msgJson = getMsgJsonObject(jsonObject);
        LogUtils.debug("hkJSCallToPayWithData", jsonObject.toString());
        if (msgJson != null) {
            BaseActivity context = (BaseActivity) view.getContext();
            // The callback is stored before the pay screen starts, so it is still pending when the
            // web activity resumes after payment; without a msg, nothing is stored or started.
            H5WebViewAcitivty.jsbCallBack = jsbCallBack;
            // Order fields map as in H5ModelUtils; for example, orderType 1 becomes service type 3
            // and carries the take-number flag.
            PayInfo payInfo = H5ModelUtils.getPayInfoFromJson(msgJson);
            Bundle bundle = new Bundle();
            bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
            IntentUtils.startActivity(context, PayServiceActivity.class, bundle, H5ReqCodeConsts.REQUEST_CODE_PAY);
        }
    }

    /**
     * Starts RegistrationOrderActivity with FLAG_ACTIVITY_CLEAR_TOP, so if that activity is
     * already in the task, the activities above it are cleared; the payload is not read.
     */
    public static void hkJSCallToAppointmentOrders(WebView webView, JSONObject msg){
        Activity context = ((Activity) webView.getContext());
        Intent intent = new Intent(context, RegistrationOrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtils.startActivity(context, intent);
    }

    public static void hkJSCallToDoctorHomePage(WebView view, JSONObject jsonObject) {
        JSONObject msgJson = getMsgJsonObject(jsonObject);
        if (msgJson != null) {
            Bundle bundle = new Bundle();
            bundle.putString("DoctorId",msgJson.optString("doctorId"));
            bundle.putInt("Doctor_Type",msgJson.optInt("doctorType"));
            IntentUtils.startActivity((BaseActivity) view.getContext(), DoctorHomePageActivity.class, bundle);
        }
    }

    /**
     * Opens HospitalHomePageActivity with the msg's hospitalId in its bundle.
     */
    public static void hkJSCallToHospitalHomePage(WebView view, JSONObject jsonObject) {
        JSONObject msgJson = getMsgJsonObject(jsonObject);
        if (msgJson != null) {
            Bundle bundle = new Bundle();
            bundle.putString("",msgJson.optString("hospitalId"));
            IntentUtils.startActivity((BaseActivity) view.getContext(), HospitalHomePageActivity.class, bundle);
        }
    }

    /**
     * Stores the callback, then opens AddPatientInfoActivity for a result with
     * REQUEST_CODE_ADD_PATIENT and no extras; the payload is not read.
     */
    public static void hkJSCallToAddPatient(WebView view, JSONObject jsonObject, JSCallBack jsbCallBack) {
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        IntentUtils.startActivity((BaseActivity) view.getContext(), AddPatientInfoActivity.class, null, H5ReqCodeConsts.REQUEST_CODE_ADD_PATIENT);
    }

    /**
     * Stores the callback, then hands the binding to PayDispatcher with the flag set to true; the
     * payload is not read.
     */
    public static void hkJSCallToBoundYiQianBao(WebView view, JSONObject jsonObject, JSCallBack jsbCallBack) {
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        PayDispatcher.bindYiQianBao((BaseActivity) view.getContext(), true);
    }

    /**
     * Opens AddCardActivity for a result with the msg's hospitalId and patientRelationId. The
     * callback is stored only when msg is present, so without a msg the page gets no reply.
     */
    public static void hkJSCallToAddMedicalCard(WebView view, JSONObject jsonObject, JSCallBack jsbCallBack) {
        JSONObject msgJson = getMsgJsonObject(jsonObject);
        if (msgJson != null) {
            H5WebViewAcitivty.jsbCallBack = jsbCallBack;
            BaseActivity context = (BaseActivity) view.getContext();
            Bundle bundle = new Bundle();
            bundle.putString("HOSPITAL_ID", msgJson.optString("hospitalId")); // 医院id
            bundle.putString("PATIENT_ID", msgJson.optString("patientRelationId")); // 就诊人id
            IntentUtils.startActivity(context, AddCardActivity.class, bundle, H5ReqCodeConsts.REQUEST_CODE_ADD_CARD);
        }
    }
}
