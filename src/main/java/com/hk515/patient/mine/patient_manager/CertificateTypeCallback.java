/*
 * Receives the certificate-type list for either patient form. Each constructor fills one activity
 * field and nulls the other, and each method tests updateActivity first to choose the form it
 * touches. A reply with data replaces that form's option list, and the add form also preselects
 * the first type. All three outcomes clear the form's loaded flag, so it ends false whether the
 * request returned data, returned none or failed.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** The certificate types; the first one is preselected. */
class CertificateTypeCallback extends HttpCallback {

    private final AddPatientActivity activity;
    private final UpdatePatientActivity updateActivity;

    CertificateTypeCallback(AddPatientActivity activity) {
        this.activity = activity;
        this.updateActivity = null;
    }

    /** The update form: the types are only kept for its picker (the patient's own type stays shown). */
    CertificateTypeCallback(UpdatePatientActivity activity) {
        this.activity = null;
        this.updateActivity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        if (updateActivity != null) {
            updateActivity.certificateTypesLoaded = false;
            updateActivity.certificateOptions = GetEntity.getCertificateTypes(data);
            return;
        }
        activity.certificateTypeLoaded = false;
        activity.certificateTypeList = GetEntity.getCertificateTypes(data);
        // A null or empty list leaves identityCardType and the bar as they were; with types [A,
        // B], A's id and name are taken.
        if (activity.certificateTypeList != null && activity.certificateTypeList.size() > 0) {
            activity.identityCardType = activity.certificateTypeList.get(0).getItemId();
            activity.barCertificateName.setRightText(activity.certificateTypeList.get(0).getItemName());
        }
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        loaded();
    }

    @Override
    public void onError(String msg) {
        loaded();
    }

    private void loaded() {
        if (updateActivity != null) {
            updateActivity.certificateTypesLoaded = false;
        } else {
            activity.certificateTypeLoaded = false;
        }
    }
}
