/*
 * Builds a new Patient from the main patient's detail reply, stores it in the activity and then
 * calls fillPatientInfo. The loading indicator is dismissed first on every outcome, so a reply
 * without data or an error still frees the screen, with the form left unfilled.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.entity.Patient;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONObject;

/** The main patient's details (the user's own record) fill the form. */
class PatientDetailCallback extends HttpCallback {

    private final UpdatePatientActivity activity;

    PatientDetailCallback(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        LoadingUtils.dismiss(activity);
        // With null data nothing is built, and activity.patient keeps its previous value.
        if (data == null) {
            return;
        }
        Patient p = new Patient();
        // optString gives an empty string and optInt gives 0 for a missing key, so absent fields
        // never throw.
        p.setPatientId(data.optString("ofPatientRelationId"));
        p.setUserId(data.optString("userId"));
        p.setPatientName(data.optString("realName"));
        p.setSex(data.optInt("sex"));
        p.setBirthDate(data.optString("birthday"));
        p.setPhoneNum(data.optString("mobilePhone"));
        p.setIdentityCardType(data.optInt("identityCardType"));
        p.setIdentityCardTypeName(data.optString("identityCardName"));
        p.setIdentityCardNumber(data.optString("identityCardNumber"));
        // The reply holds adulthood, and the patient stores the opposite. A missing isAdult
        // defaults to true, which gives false here; isAdult false gives true.
        p.setIsJuveniles(!data.optBoolean("isAdult", true));
        p.setGuardianName(data.optString("guardianName"));
        p.setGuardianCardNumber(data.optString("guardianCardNumber"));
        p.setProvinceId(data.optString("provinceId"));
        p.setCityId(data.optString("cityId"));
        p.setDistrictId(data.optString("districtId"));
        p.setCityName(data.optString("cityName"));
        p.setPatientCardCount(data.optInt("treatmentCardCount"));
        // This reply is the user's own record, so the primary flag is set here and not read from
        // the reply.
        p.setIsPrimaryAccount(true);
        p.setIsBindAccount(data.optBoolean("isBindAccount"));
        activity.patient = p;
        activity.fillPatientInfo();
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        LoadingUtils.dismiss(activity);
    }

    @Override
    public void onError(String msg) {
        LoadingUtils.dismiss(activity);
    }
}
