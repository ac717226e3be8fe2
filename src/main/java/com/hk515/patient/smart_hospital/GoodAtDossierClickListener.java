/*
 * Opens DoctorDetailActivity from DoctorActivity, passing the loaded doctor's expertise and
 * introduction texts as extras.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

/** The expertise row opens the doctor's details (expertise and introduction). */
class GoodAtDossierClickListener implements View.OnClickListener {

    private final DoctorActivity activity;

    GoodAtDossierClickListener(DoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without a loaded doctor there are no texts to pass, so the tap is ignored until the
        // doctor has loaded.
        if (activity.doctor == null) {
            return;
        }
        Intent intent = new Intent(activity, DoctorDetailActivity.class);
        intent.putExtra("goodAtDossier", activity.doctor.getGoodAt());
        intent.putExtra("doctorDetail", activity.doctor.getInfoDetail());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
