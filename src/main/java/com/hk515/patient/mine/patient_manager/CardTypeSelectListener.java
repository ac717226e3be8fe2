/*
 * Handles a pick in the add form's card-type popup: it closes the popup, keeps the option's id as
 * cardTypeId and shows its name on the card-type bar, with no Save step.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.OptionItem;

class CardTypeSelectListener implements IndexCallback {

    private final AddPatientActivity activity;

    CardTypeSelectListener(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        ListPopupWindowUtils.dismiss();
        // cardTypeList is the list HospitalSelectListener took from hospitalCardTypes for the
        // chosen hospital.
        OptionItem type = activity.cardTypeList.get(index);
        activity.cardTypeId = type.getItemId();
        activity.barCardType.setRightText(type.getItemName());
    }
}
