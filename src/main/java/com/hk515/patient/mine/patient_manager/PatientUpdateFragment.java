/*
 * Sends edits of an existing patient to the server. updatePatient and updatePatientWithResult
 * build the same parameter map from three sources: the form fields in PatientInfoFragment, the
 * card and guardian fields here, and the patient being edited. They differ only in the
 * RequestManager call and in whether the server response is handed to updateListener. Failure or
 * error clears submitting; success goes to updateListener, which onAttach sets from the host
 * activity. patient must be assigned before either call.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.Patient;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.UserManager;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PatientUpdateFragment extends PatientInfoFragment {
    /**
     * The record being edited. Its id and owner id identify the patient on the server, and its
     * primary-account flag decides which phone number is sent.
     */
    protected Patient patient;
    protected String adultCardNumber;
    protected String guardianName;
    protected String guardianCardNumber;
    protected boolean submitting;
    protected int cardType;

    /**
     * Requires updateListener, which onAttach assigns only when the host activity implements
     * PatientUpdateListener and not PatientAddCallback; success calls it without a null check.
     */
    protected void updatePatient(boolean isJuveniles) {
        UserInfo member = UserManager.getInstance().getUserInfo();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("ofPatientRelationId", patient.getPatientId());
        paramMap.put("realName", realName);
        // userId is the patient's owner from the loaded record, while updateUserId below is the
        // logged-in user.
        paramMap.put("userId", patient.getUserId());
        paramMap.put("sex", gender);
        paramMap.put("birthday", birthday);
        // With isJuveniles true, cardType and identityCardNumber are sent; otherwise type 1 with
        // adultCardNumber. Each number is encoded by StringUtils.encodeCardNumber.
        paramMap.put("identityCardType", isJuveniles ? cardType : 1);
        paramMap.put("identityCardNumber", isJuveniles ? StringUtils.encodeCardNumber(identityCardNumber) : StringUtils.encodeCardNumber(adultCardNumber));
        if (!isJuveniles) {
            paramMap.put("guardianCardType", 1);
            paramMap.put("guardianName", guardianName);
            paramMap.put("guardianCardNumber", StringUtils.encodeCardNumber(guardianCardNumber));
        }
        // For the primary account, the phone comes from the logged-in user's account rather than
        // the form, so edits to that field are not sent.
        paramMap.put("mobilePhone", patient.isPrimaryAccount() ? member.getMobileNumber() : mobilePhone);
        paramMap.put("provinceId", provinceId);
        paramMap.put("cityId", cityId);
        paramMap.put("districtId", 0);
        paramMap.put("updateUserId", member.getUserID());
        DialogUtils.showLoading(getActivity(), "正在修改,请稍候...");

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(JSONObject res, JSONObject E, String requestTag) {
                updateListener.onPatientUpdated();
            }

            @Override
            public void onFailure(JSONObject resultJson, String requestTag) {
                submitting = false;
            }

            @Override
            public void onError(String requestTag) {
                submitting = false;
            }
        };

        RequestBuilder requestBuilder = new RequestBuilder()
                .setContext(getActivity())
                .setParams(paramMap)
                .setCallback(responseCallback);
        RequestManager.getInstance(getActivity()).updatePatient(requestBuilder);
    }

    /**
     * Sends the same parameters as updatePatient, but the request goes to updatePatientWithResult
     * and the response object is passed to onPatientUpdateResult so the host can read it.
     */
    protected void updatePatientWithResult(boolean isJuveniles) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("ofPatientRelationId", patient.getPatientId());
        paramMap.put("realName", realName);
        paramMap.put("userId", patient.getUserId());
        paramMap.put("sex", gender);
        paramMap.put("birthday", birthday);
        paramMap.put("identityCardType", isJuveniles ? cardType : 1);
        paramMap.put("identityCardNumber", isJuveniles ? StringUtils.encodeCardNumber(identityCardNumber) : StringUtils.encodeCardNumber(adultCardNumber));
        if (!isJuveniles) {
            paramMap.put("guardianCardType", 1);
            paramMap.put("guardianName", guardianName);
            paramMap.put("guardianCardNumber", StringUtils.encodeCardNumber(guardianCardNumber));
        }
        paramMap.put("mobilePhone", patient.isPrimaryAccount() ? user.getMobileNumber() : mobilePhone);
        paramMap.put("provinceId", provinceId);
        paramMap.put("cityId", cityId);
        paramMap.put("districtId", 0);
        paramMap.put("updateUserId", user.getUserID());
        DialogUtils.showLoading(getActivity(), "正在修改,请稍候...");

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(JSONObject res, JSONObject E, String requestTag) {
                // The response is passed on unchanged; success does not reset submitting.
                updateListener.onPatientUpdateResult(res);
            }

            @Override
            public void onFailure(JSONObject resultJson, String requestTag) {
                submitting = false;
            }

            @Override
            public void onError(String requestTag) {
                submitting = false;
            }
        };

        RequestBuilder requestBuilder = new RequestBuilder()
                .setContext(getActivity())
                .setParams(paramMap)
                .setCallback(responseCallback);
        RequestManager.getInstance(getActivity()).updatePatientWithResult(requestBuilder);
    }
}
