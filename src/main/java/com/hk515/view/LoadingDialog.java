package com.hk515.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The oldest version's wait dialog: a spinner with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        // Not cancelable: back and outside taps leave it up until it is dismissed in code.
        setCancelable(false);
    }

    public void show(String message) {
        setMessage(message);
        show();
    }
}
