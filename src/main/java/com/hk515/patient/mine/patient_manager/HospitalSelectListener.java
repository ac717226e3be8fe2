/*
 * Applies a pick from the add form's hospital popup: it stores the hospital's id and name, takes
 * its card types from hospitalCardTypes and clears the chosen type.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.OptionItem;

/** A new card hospital: its card types become the type list and the chosen type is cleared. */
class HospitalSelectListener implements IndexCallback {

    private final AddPatientActivity activity;

    HospitalSelectListener(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        ListPopupWindowUtils.dismiss();
        OptionItem hospital = activity.hospitalList.get(index);
        activity.hospitalId = hospital.getItemId();
        activity.barChooseHospital.setRightText(hospital.getItemName());
        // The lookup uses the OptionItem as key; a hospital without an entry leaves cardTypeList
        // null.
        activity.cardTypeList = activity.hospitalCardTypes.get(hospital);
        activity.cardTypeId = null;
        activity.barCardType.setRightText("");
    }
}
