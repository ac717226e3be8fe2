package com.hk515.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The long-press menu of a chat message: mode 2 (text) offers copy and delete, mode 1 delete only.
 */
public class MessageMenuDialog {

    public static final int COPY = 1;
    public static final int DELETE = 2;

    public interface OnMenuClickListener {
        void onMenuClick(int item);
    }

    /** anchor and index: the list and the row the menu belongs to. */
    public static AlertDialog show(Context context, View anchor, int index, int mode, String content,
                                   final OnMenuClickListener listener) {
        // Any mode but 2 gives the delete-only menu. items maps the chosen row to COPY or DELETE,
        // so it must keep the same order as labels.
        final int[] items = mode == 2 ? new int[]{COPY, DELETE} : new int[]{DELETE};
        String[] labels = mode == 2 ? new String[]{"复制", "删除"} : new String[]{"删除"};
        return new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // listener must not be null; it is called without a check.
                listener.onMenuClick(items[which]);
            }
        }).show();
    }
}
