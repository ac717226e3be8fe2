package com.hk515.patient.set;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The add-patient reply: 8005 the patient was added (the list page reloads on RESULT_OK), 0 a refusal (already shown). */
class AddPatientHandler extends Handler {
    private final SetAddPatientActivity activity;

    AddPatientHandler(SetAddPatientActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Hidden for every reply, success or refusal.
        activity.hideLoadingDialog();
        if (msg.what == 8005) {
            activity.showToast("添加成功");
            // RESULT_OK makes the list page reload. Other codes leave this page open so the form
            // can be corrected.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity.applyExitAnimation();
        }
    }
}
