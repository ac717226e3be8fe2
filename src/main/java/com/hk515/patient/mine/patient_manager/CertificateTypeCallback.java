package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** The certificate types; the first one is preselected. */
class CertificateTypeCallback extends HttpCallback {

    private final AddPatientActivity activity;

    CertificateTypeCallback(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        activity.certificateTypeLoaded = false;
        activity.certificateTypeList = GetEntity.getCertificateTypes(data);
        if (activity.certificateTypeList != null && activity.certificateTypeList.size() > 0) {
            activity.identityCardType = activity.certificateTypeList.get(0).getItemId();
            activity.barCertificateName.setRightText(activity.certificateTypeList.get(0).getItemName());
        }
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        activity.certificateTypeLoaded = false;
    }

    @Override
    public void onError(String msg) {
        activity.certificateTypeLoaded = false;
    }
}
