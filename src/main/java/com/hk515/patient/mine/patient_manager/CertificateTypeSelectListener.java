/*
 * Handles a pick in the add form's certificate popup: it closes the popup, keeps the option's id
 * string as identityCardType and shows its name on the bar, replacing the type
 * CertificateTypeCallback preselected.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.OptionItem;

class CertificateTypeSelectListener implements IndexCallback {

    private final AddPatientActivity activity;

    CertificateTypeSelectListener(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        ListPopupWindowUtils.dismiss();
        OptionItem type = activity.certificateTypeList.get(index);
        activity.identityCardType = type.getItemId();
        activity.barCertificateName.setRightText(type.getItemName());
    }
}
