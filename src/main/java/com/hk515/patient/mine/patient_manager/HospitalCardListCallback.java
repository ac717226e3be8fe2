/*
 * Loads the add form's card hospitals into two collections: hospitalList, and hospitalCardTypes
 * keyed by hospital option. Both are cleared before refilling, so a reply replaces earlier data
 * and never adds to it, and null data leaves both empty. hospitalLoaded is cleared on data, on
 * plain success and on error.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** Hospitals that take visit cards, each with its card types, for the card block's pickers. */
class HospitalCardListCallback extends HttpCallback {

    private final AddPatientActivity activity;

    HospitalCardListCallback(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        activity.hospitalLoaded = false;
        activity.hospitalList.clear();
        activity.hospitalCardTypes.clear();
        if (data != null) {
            GetEntity.getHospitalTreatmentCardList(data, activity.hospitalList, activity.hospitalCardTypes);
        }
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        activity.hospitalLoaded = false;
    }

    @Override
    public void onError(String msg) {
        activity.hospitalLoaded = false;
    }
}
