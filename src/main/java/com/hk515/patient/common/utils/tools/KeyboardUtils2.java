/*
 * Requests the soft keyboard for a view, either at once or after a delay posted to the view's
 * message queue.
 */
package com.hk515.patient.common.utils.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils2 {
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a non-forced request that the system may decline; a null service is
        // skipped.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboardDelayed(final View view, long delayMillis) {
        if (view != null) {
            // The request runs on the view's UI thread after delayMillis; a null view schedules
            // nothing.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils2.showKeyboard(view);
                }
            }, delayMillis);
        }
    }
}
