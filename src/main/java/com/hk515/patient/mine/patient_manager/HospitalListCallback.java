/*
 * Fills the update form's hospitalOptions and cardTypeMap; HospitalSelectCallback reads the map
 * with the chosen OptionItem to get that hospital's card types. Clearing both first means each
 * reply replaces the options, and with null data both stay empty. hospitalsLoaded is cleared on
 * data, on plain success and on error alike.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** Hospitals that take visit cards, each with its card types, for the card block's pickers. */
class HospitalListCallback extends HttpCallback {

    private final UpdatePatientActivity activity;

    HospitalListCallback(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        activity.hospitalsLoaded = false;
        activity.hospitalOptions.clear();
        activity.cardTypeMap.clear();
        if (data != null) {
            GetEntity.getHospitalTreatmentCardList(data, activity.hospitalOptions, activity.cardTypeMap);
        }
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        activity.hospitalsLoaded = false;
    }

    @Override
    public void onError(String msg) {
        activity.hospitalsLoaded = false;
    }
}
