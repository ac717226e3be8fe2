package com.hk515.patient.smart_hospital.zxing;

import android.app.Activity;
import android.view.View;

/**
 * The scan screen's back button: closes the screen without a result.
 */
final class BackClickListener implements View.OnClickListener {

    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No result is set, so the caller gets RESULT_CANCELED.
        activity.finish();
    }
}
