package com.hk515.patient.set;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The log was saved (message 1): the record page reloads when it shows again, and this page closes. */
class AddPatientLogHandler extends Handler {
    private final SetAddPatientLogActivity activity;

    AddPatientLogHandler(SetAddPatientLogActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Hidden for every outcome; only message 1 closes the page.
        activity.hideLoadingDialog();
        if (msg.what == 1) {
            activity.showToast("保存成功");
            // Static flag the record page checks when it shows again. It is set before finish, so
            // it is in place when that page resumes.
            SetDossierActivity.returnedFromLog = true;
            activity.finish();
            activity.applyExitAnimation();
        }
    }
}
