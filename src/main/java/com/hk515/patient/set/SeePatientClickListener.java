package com.hk515.patient.set;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.hk515.patient.R;
import com.hk515.patient.user.ChoiceCertificateActivity;

import java.util.Calendar;

/**
 * 确定 saves the patient once the input checks pass; the birthday row picks a date; the
 * certificate row keeps what was typed and opens the certificate list (its choice, kept in the
 * register preferences, is read back on return: sourceFlag 1).
 */
class SeePatientClickListener implements View.OnClickListener {

    private final SetSeePatientActivity activity;

    SeePatientClickListener(SetSeePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopMore:
                if (activity.validateInput()) {
                    activity.submit();
                }
                break;
            case R.id.lay_birthday:
                // The picker opens on today's date.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months count from 0, hence + 1. For example, year 1990, month
                        // 2, day 5 becomes "1990-03-05".
                        activity.birthDateView.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.lay_cardType:
                // The typed fields are saved first, because the page rebuilds from the preferences
                // when it returns with the chosen certificate.
                activity.saveToPrefs();
                // sourceFlag 1 tells the page, on return, to read the certificate from the
                // register preferences.
                activity.sourceFlag = 1;
                activity.startActivity(new Intent(activity, ChoiceCertificateActivity.class).putExtra("certifiteFlag", 0));
                break;
        }
    }
}
