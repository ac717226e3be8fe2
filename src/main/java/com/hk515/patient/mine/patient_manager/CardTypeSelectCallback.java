/*
 * Handles a pick in the update form's card-type popup: it closes the popup, stores the chosen
 * option's id as cardTypeId, shows its name on the card-type bar and turns Save on.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.OptionItem;

class CardTypeSelectCallback implements IndexCallback {

    private final UpdatePatientActivity activity;

    CardTypeSelectCallback(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        ListPopupWindowUtils.dismiss();
        // The index points into cardTypeOptions, the list HospitalSelectCallback took from the
        // chosen hospital.
        OptionItem type = activity.cardTypeOptions.get(index);
        activity.cardTypeId = type.getItemId();
        activity.cardTypeBar.setRightText(type.getItemName());
        activity.enableSaveButton();
    }
}
