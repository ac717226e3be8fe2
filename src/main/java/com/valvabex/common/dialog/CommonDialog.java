/*
 * Shows a wallet dialog built from a DialogInfo and turns its events into DialogListener calls
 * keyed by the dialog's function value. Cancellability is set before the dialog is shown. The
 * listener supplies both button handlers and is told about cancels and dismissals. onDialogCreated
 * is called only after show has been called.
 */
package com.valvabex.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.jallelia.sdk.common.model.PADialogInfo;
import com.jallelia.sdk.common.widget.PADialog;
import com.valvabex.common.model.DialogInfo;

/**
 * 钱包页面的通用对话框（标题、内容、确定/取消按钮），按钮行为由 {@link DialogListener} 提供
 */
public class CommonDialog extends PADialog {

    public interface DialogListener {
        void onDialogCreated(DialogInfo dialogInfo);

        void onDialogDismissed(DialogInterface dialog);

        View.OnClickListener getPositiveListener(String type, Activity activity);

        View.OnClickListener getNegativeListener(String type, Activity activity);

        void onDialogCancel(String type, Activity activity);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showDialog(final DialogInfo info, final DialogListener listener, final Activity activity) {
        // The same flag controls both the back key and touches outside the dialog.
        setCancelable(info.cancelable);
        setCanceledOnTouchOutside(info.cancelable);
        show(info, new PADialogListneer() {
            @Override
            public void OnCancel(DialogInterface dialog) {
                // The cancel callback receives the dialog's function value and the activity
                // captured at show time.
                listener.onDialogCancel(info.function, activity);
            }

            @Override
            public void onDismiss(PADialogInfo dialogInfo) {
                // Reports this dialog object itself, not the dialogInfo argument.
                listener.onDialogDismissed(CommonDialog.this);
            }

            @Override
            public View.OnClickListener getPositiveListener(String jsString, Activity a) {
                // The button's jsString is ignored here. The listener gets info.function as the
                // type, just as the negative button and cancel do.
                return listener.getPositiveListener(info.function, a);
            }

            @Override
            public View.OnClickListener getNegativeListener(String jsString, Activity a) {
                return listener.getNegativeListener(info.function, a);
            }
        }, activity);
        listener.onDialogCreated(info);
    }
}
