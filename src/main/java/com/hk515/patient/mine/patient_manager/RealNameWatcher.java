package com.hk515.patient.mine.patient_manager;

import android.text.Editable;

/** Keeps spaces out of the real name as it is typed; an edit turns Save on. */
class RealNameWatcher extends FormTextWatcher {

    RealNameWatcher(UpdatePatientActivity activity) {
        super(activity);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The setText below re-enters this method. The space-free pass strips nothing, and Save is
        // enabled on both passes.
        if (s.toString().contains(" ")) {
            activity.realNameEdit.setText(s.toString().replace(" ", ""));
            activity.realNameEdit.setSelection(activity.realNameEdit.length());
        }
        super.afterTextChanged(s);
    }
}
