/*
 * Routes taps on the real-name page's rows by view id. The birth-date row opens a date picker, the
 * certificate and city rows open their choosers, and the two sex rows call selectMale and
 * selectFemale. The choosers save their pick to hk_yy_register.txt instead of returning a result.
 */
package com.hk515.patient.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.hk515.patient.R;

import java.util.Calendar;

/** The rows of the real-name page: birth date, certificate type, city, sex. */
class RegisterRealClickListener implements View.OnClickListener {

    private final RegisterRealActivity activity;

    RegisterRealClickListener(RegisterRealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_birthday) {
            // The picker opens at today's date.
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months run from 0 to 11, hence month + 1. The 5th of March 1990
                    // arrives as (1990, 2, 5) and shows as 1990-03-05.
                    activity.birthdayText.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.rl_certificateType) {
            Intent intent = new Intent(activity, ChoiceCertificateActivity.class);
            // Flag 0 makes the certificate chooser save to hk_yy_register.txt.
            intent.putExtra("certifiteFlag", 0);
            activity.startActivity(intent);
            activity.applyEnterAnimation();
        } else if (id == R.id.rl_city) {
            Intent intent = new Intent(activity, ChoiceProvinceActivity.class);
            // With flag 1, the city chooser saves to the register file and stores the province as
            // well.
            intent.putExtra("CityFlags", 1);
            activity.startActivity(intent);
            activity.applyEnterAnimation();
        } else if (id == R.id.lay_male) {
            // Ids not listed here do nothing.
            activity.selectMale();
        } else if (id == R.id.lay_female) {
            activity.selectFemale();
        }
    }
}
