/*
 * Builds and sends the two requests that create a patient record. registerPatient and addPatient
 * each copy the form values held in PatientInfoFragment fields, plus the card and guardian fields
 * here, into a parameter map. They then hand that map to RequestManager with a callback. Success
 * is reported to resultListener, the PatientAddCallback that onAttach takes from the host
 * activity, while failure or error only clears submitting. Subclasses fill the fields from their
 * forms before calling either method, and pass isJuveniles to choose which card number and card
 * type go out.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.UserManager;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PatientEditorFragment extends PatientInfoFragment {

    /**
     * Cleared here only when a request fails or errors, so the form can be sent again; a
     * successful request leaves it unchanged.
     */
    protected boolean submitting;

    protected String adultCardNumber;
    protected String guardianName;
    protected String guardianCardNumber;
    protected int cardType;

    /**
     * Registers a patient for the logged-in user. Unlike addPatient, it sends patientStatus 1,
     * takes the phone number from the account rather than the form, shows loading through the
     * builder, and passes the server response to onPatientRegistered.
     */
    protected void registerPatient(boolean isJuveniles) {
        UserInfo member = UserManager.getInstance().getUserInfo();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("realName", realName);
        paramMap.put("userId", member.getUserID());
        paramMap.put("patientStatus", 1);
        paramMap.put("sex", gender);
        paramMap.put("birthday", birthday);
        // With isJuveniles true, the form's cardType and identityCardNumber are sent; otherwise
        // the type is fixed at 1 and adultCardNumber is used. Either number goes through
        // StringUtils.encodeCardNumber first.
        paramMap.put("identityCardType", isJuveniles ? cardType : 1);
        paramMap.put("identityCardNumber", isJuveniles ? StringUtils.encodeCardNumber(identityCardNumber) : StringUtils.encodeCardNumber(adultCardNumber));
        if (!isJuveniles) {
            paramMap.put("guardianCardType", 1);
            paramMap.put("guardianName", guardianName);
            paramMap.put("guardianCardNumber", StringUtils.encodeCardNumber(guardianCardNumber));
        }
        paramMap.put("mobilePhone", member.getMobileNumber());
        paramMap.put("provinceId", provinceId);
        paramMap.put("cityId", cityId);
        // District is not collected by the form, so 0 is sent on every call.
        paramMap.put("districtId", 0);
        paramMap.put("createUserId", member.getUserID());

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(JSONObject res, JSONObject E, String requestTag) {
                // onDetach sets resultListener to null, so a response that arrives after the
                // fragment leaves its activity is dropped.
                if (resultListener != null) {
                    resultListener.onPatientRegistered(res);
                }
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
                .setLoadingText("加载中")
                .setParams(paramMap)
                .setCallback(responseCallback);
        RequestManager.getInstance(getActivity()).registerPatient(requestBuilder);
    }

    /**
     * Adds a patient under the current user with the phone number typed into the form. It stamps
     * both creator and updater with the user's id and shows its own loading dialog before the
     * request starts.
     */
    protected void addPatient(boolean isJuveniles) {
        UserInfo member = UserManager.getInstance().getUserInfo();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("realName", realName);
        paramMap.put("userId", member.getUserID());
        paramMap.put("sex", gender);
        paramMap.put("birthday", birthday);
        paramMap.put("identityCardType", isJuveniles ? cardType : 1);
        paramMap.put("identityCardNumber", isJuveniles ? StringUtils.encodeCardNumber(identityCardNumber) : StringUtils.encodeCardNumber(adultCardNumber));
        if (!isJuveniles) {
            paramMap.put("guardianCardType", 1);
            paramMap.put("guardianName", guardianName);
            paramMap.put("guardianCardNumber", StringUtils.encodeCardNumber(guardianCardNumber));
        }
        paramMap.put("mobilePhone", mobilePhone);
        paramMap.put("provinceId", provinceId);
        paramMap.put("cityId", cityId);
        paramMap.put("districtId", 0);
        paramMap.put("createUserId", member.getUserID());
        paramMap.put("updateUserId", member.getUserID());

        DialogUtils.showLoading(getActivity(), "正在添加,请稍候");

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(JSONObject res, JSONObject E, String requestTag) {
                if (resultListener != null) {
                    resultListener.onPatientAdded();
                }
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
        RequestManager.getInstance(getActivity()).addPatient(requestBuilder);
    }

}
