package com.hk515.patient.utils;

import android.app.Activity;

import com.hk515.patient.common.utils.tools.DialogUtils;

/** Dialogs of the middle-version screens; hands on to the main version's DialogUtils. */
public class AlertDialogUtils {

    /** The "booking blocked" notice (the account may not book for now). */
    public static void showDialog(Activity activity, DialogUtils.ConfirmCallback callback) {
        // Only the activity and callback are passed on; DialogUtils supplies the notice's text.
        DialogUtils.showBlacklistDialog(activity, callback);
    }

    /** A notice with one button; kind is the dialog's style code (3: a plain notice). */
    public static void showDialog(Activity activity, String message, int kind, String button,
                                  DialogUtils.ConfirmCallback callback) {
        // kind is not passed on, so every kind shows the same single-button dialog.
        DialogUtils.showSingleButtonDialog(activity, message, button, callback);
    }
}
