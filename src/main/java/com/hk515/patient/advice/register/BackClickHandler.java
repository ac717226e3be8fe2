package com.hk515.patient.advice.register;

import android.view.View;

/** Back from the success page leads to the registration orders, as the title's function does. */
class BackClickHandler implements View.OnClickListener {

    private final AppointSuccessActivity activity;

    BackClickHandler(AppointSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Goes where the title's function goes. Finishing then takes the success page off the back
        // stack.
        activity.onFunctionClick();
        activity.finish();
    }
}
