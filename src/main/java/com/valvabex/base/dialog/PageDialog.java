/*
 * Shows a plugin notification in the library dialog and sends the dialog's events to the Listener
 * given in each show call. A cancel goes to onDialogDismissed. A dismissal hands the original
 * NotificationData back through onNotification. The positive and negative buttons get click
 * handlers that the listener builds from the JS string each button carries.
 */
package com.valvabex.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.jallelia.sdk.common.model.PADialogInfo;
import com.jallelia.sdk.common.widget.PADialog;
import com.valvabex.base.model.NotificationData;

/**
 * 插件通知对话框：按 NotificationData 显示标题、内容和按钮，按钮点击执行对应的 JS。
 */
public class PageDialog extends PADialog {

    /**
     * These are the callbacks the host supplies. Of them, this class calls onNotification,
     * onDialogDismissed, createClickListener and createCloseListener.
     */
    public interface Listener {
        void onNotification(NotificationData data);

        void onDialogDismissed(DialogInterface dialog);

        View.OnClickListener createClickListener(String js, Activity activity);

        View.OnClickListener createCloseListener(String js, Activity activity);

        void runJs(String js, Activity activity);
    }

    public PageDialog(Context context, int theme) {
        super(context, theme);
    }

    public void show(final NotificationData data, final Listener listener, Activity activity) {
        show(data, new PADialogListneer() {
            @Override
            public void OnCancel(DialogInterface dialog) {
                listener.onDialogDismissed(dialog);
            }

            @Override
            public void onDismiss(PADialogInfo dialogInfo) {
                // Passes the data from this show call rather than the dialogInfo argument, so the
                // listener gets back its own notification object.
                listener.onNotification(data);
            }

            @Override
            public View.OnClickListener getPositiveListener(String jsString, Activity a) {
                // The button's JS string is passed through unchanged, together with the activity
                // the library supplies.
                return listener.createClickListener(jsString, a);
            }

            @Override
            public View.OnClickListener getNegativeListener(String jsString, Activity a) {
                return listener.createCloseListener(jsString, a);
            }
        }, activity);
    }
}
