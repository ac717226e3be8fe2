/*
 * Opens HosDetailsActivity for the hospital above the doctor list and hands over hospitalInfo's
 * four texts as extras instead of an id.
 */
package com.hk515.patient.quick_register;

import android.content.Intent;
import android.view.View;

/** The hospital's name above the doctors: its details page, from the texts the doctor reply brought. */
class DocItemClickListener implements View.OnClickListener {

    private final QuickToRegisterChoiceDocActivity activity;

    DocItemClickListener(QuickToRegisterChoiceDocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, HosDetailsActivity.class);
        // With true, the texts travel in the extras, while the remote-doctor path sends false and
        // a hospitalId. hospitalInfo must already be filled by the doctor reply.
        intent.putExtra("isRegister", true);
        intent.putExtra("description", activity.hospitalInfo.getHosDescription());
        intent.putExtra("telphone", activity.hospitalInfo.getTelephone());
        intent.putExtra("address", activity.hospitalInfo.getHospitalAddress());
        intent.putExtra("busLine", activity.hospitalInfo.getBusLine());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
