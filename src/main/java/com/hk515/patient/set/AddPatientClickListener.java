package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.user.ChoiceCertificateActivity;

/**
 * The add-patient form's rows: back, confirm (checks the form, then submits), birth date, the
 * certificate type (its picker writes the choice to the register preferences, read back on
 * resume as fromState 1) and the two sex rows.
 */
class AddPatientClickListener implements View.OnClickListener {
    private final SetAddPatientActivity activity;

    AddPatientClickListener(SetAddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            activity.finish();
            // Closes without validating or submitting anything.
            activity.applyExitAnimation();
        } else if (id == R.id.btnTopMore) {
            // Nothing is sent and no dialog is shown until the form checks out. AddPatientHandler
            // hides the dialog when the reply comes.
            if (activity.validate()) {
                activity.showLoadingDialog(activity.getString(R.string.tip_commit));
                activity.submitPatient();
            }
        } else if (id == R.id.lay_birthday) {
            DatePick.show(activity.birthDateText);
        } else if (id == R.id.lay_cardType) {
            // Set before leaving so that onResume knows to read the certificate choice back from
            // the register preferences.
            activity.fromState = 1;
            activity.startActivity(new Intent(activity, ChoiceCertificateActivity.class).putExtra("certifiteFlag", 0));
        } else if (id == R.id.ll_male) {
            activity.selectMale();
        } else if (id == R.id.ll_female) {
            activity.selectFemale();
        }
    }
}
