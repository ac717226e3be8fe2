/*
 * Builds and shows AlertDialogs with a message and one or two buttons, and hands each button press
 * to an OnButtonClickListener. Every public method ends in build, which creates the dialog, shows
 * it and returns it already showing. Each button gets its own Relay that wraps the listener for
 * that button.
 */
package com.hk515.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The oldest version's message and confirm dialogs. A button's listener gets the button
 * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) and the dialog's view.
 */
public final class MessageDialog {

    public interface OnButtonClickListener {
        void onClick(int which, View dialogOwnerView);
    }

    private MessageDialog() {
    }

    /**
     * One-button dialog with no title: build gets a null negative label, so no second button is
     * added.
     */
    public static AlertDialog show(Context context, String message, String button, OnButtonClickListener listener) {
        return build(context, null, message, button, null, listener, null);
    }

    public static AlertDialog showMessage(Context context, String message, String button, OnButtonClickListener listener) {
        return show(context, message, button, listener);
    }

    public static AlertDialog showTip(Context context, String message, String button, OnButtonClickListener listener) {
        return show(context, message, button, listener);
    }

    /** Both buttons report to the one listener. */
    public static AlertDialog showConfirm(Context context, String title, String message, String positive,
                                          String negative, OnButtonClickListener listener) {
        // The same listener is wrapped twice, so it has to tell the buttons apart by which.
        return build(context, title, message, positive, negative, listener, listener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String positive,
                                          String negative, OnButtonClickListener positiveListener,
                                          OnButtonClickListener negativeListener) {
        return build(context, title, message, positive, negative, positiveListener, negativeListener);
    }

    /**
     * Like the titled form above, but build gets a null title, so none is set.
     */
    public static AlertDialog showConfirm(Context context, String message, String positive, String negative,
                                          OnButtonClickListener positiveListener,
                                          OnButtonClickListener negativeListener) {
        return build(context, null, message, positive, negative, positiveListener, negativeListener);
    }

    private static AlertDialog build(Context context, String title, String message, String positive, String negative,
                                     final OnButtonClickListener positiveListener,
                                     final OnButtonClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        // The positive button is added in every case; a null listener still gets a Relay, and then
        // a press only closes the dialog.
        builder.setPositiveButton(positive, new Relay(positiveListener));
        // A null negative label is how the one-button forms leave out the second button; its
        // listener is then never used.
        if (negative != null) {
            builder.setNegativeButton(negative, new Relay(negativeListener));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static final class Relay implements DialogInterface.OnClickListener {

        private final OnButtonClickListener listener;

        Relay(OnButtonClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onClick(which, ((AlertDialog) dialog).getWindow().getDecorView());
            }
        }
    }
}
