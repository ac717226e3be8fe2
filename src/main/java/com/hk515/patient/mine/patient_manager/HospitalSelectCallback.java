/*
 * Applies a pick from the update form's hospital popup: it stores the hospital's id and name,
 * takes that hospital's card types as the new type list, clears the chosen type and turns Save on.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.OptionItem;

/** A new card hospital: its card types become the type list and the chosen type is cleared. */
class HospitalSelectCallback implements IndexCallback {

    private final UpdatePatientActivity activity;

    HospitalSelectCallback(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        ListPopupWindowUtils.dismiss();
        OptionItem hospital = activity.hospitalOptions.get(index);
        activity.hospitalId = hospital.getItemId();
        activity.hospitalBar.setRightText(hospital.getItemName());
        // The OptionItem itself is the map key, so a hospital with no matching entry leaves
        // cardTypeOptions null.
        activity.cardTypeOptions = activity.cardTypeMap.get(hospital);
        // Id and bar text are cleared together, so the user has to pick a type again for the new
        // hospital.
        activity.cardTypeId = null;
        activity.cardTypeBar.setRightText("");
        activity.enableSaveButton();
    }
}
