/*
 * On any touch, hides the soft keyboard of the input field's window.
 */
package com.hk515.patient.set;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Touching the conversation area puts the keyboard away. */
class ComplainListTouchListener implements View.OnTouchListener {
    /**
     * Left package-visible so that the dropdown subclass shares it.
     */
    final SetComplainActivity activity;

    ComplainListTouchListener(SetComplainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);
        // Returning false leaves the event unconsumed, so the touched view still scrolls and takes
        // taps.
        return false;
    }
}
