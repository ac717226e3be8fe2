package com.hk515.patient.smart_hospital;

import android.app.Activity;
import android.content.Intent;

import com.hk515.patient.smart_hospital.zxing.MipcaActivityCapture;

/** Opens the QR scanner; its text comes back to onActivityResult (request code 1, extra "result"). */
final class AppUitls {

    private AppUitls() {
    }

    /**
     * Request code 1 lets onActivityResult tell the scanner's reply from other results.
     */
    static void scan(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MipcaActivityCapture.class), 1);
    }
}
