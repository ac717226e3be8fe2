package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.user.ChoiceProvinceActivity;

/**
 * The record form's rows: birth date, home city (province then city picker, flag 5: the choice
 * goes to the dossier preferences, read back on restart), treatment date, department (dossier
 * department picker, flag 1), sex and marital status.
 */
class DossierClickListener implements View.OnClickListener {
    private final PerfectDossierActivity activity;

    DossierClickListener(PerfectDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_birthday) {
            // Each date row passes its own text view, so the birth and treatment dates never
            // overwrite each other.
            DatePick.show(activity.txtBirthday);
        } else if (id == R.id.rl_treatTime) {
            DatePick.show(activity.txtTreatTime);
        } else if (id == R.id.rl_city) {
            // Flag 5 tells the province picker this is the dossier form. Its choice comes back
            // through the preferences, so no request code is needed.
            activity.startActivity(new Intent(activity, ChoiceProvinceActivity.class).putExtra("CityFlags", 5));
        } else if (id == R.id.rl_departments) {
            // Flag 1 selects the dossier mode of the department picker; this is a plain start, not
            // an activity result.
            activity.startActivity(new Intent(activity, ChoiceDepartmentActivity.class).putExtra("DptFlags", 1));
        } else if (id == R.id.lay_male) {
            // The rows call the same setters as the radios' own listeners, so tapping the row or
            // the button gives the same state.
            activity.setMaleChecked();
        } else if (id == R.id.lay_female) {
            activity.setFemaleChecked();
        } else if (id == R.id.ll_true) {
            activity.setTrueChecked();
        } else if (id == R.id.ll_false) {
            activity.setFalseChecked();
        }
    }
}
