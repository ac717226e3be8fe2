/*
 * Copies the entry's complaint text to the clipboard as plain text and confirms the copy with a
 * short toast.
 */
package com.hk515.patient.set;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.hk515.entity.ComplainInfo;

/** A long press on an entry copies its text. */
class ComplainItemLongClickListener implements View.OnLongClickListener {
    private final ComplainInfo model;

    ComplainItemLongClickListener(SetComplainActivity.ComplainAdapter adapter, int position, ComplainInfo model) {
        this.model = model;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("complaint", model.getComplaintsContent()));
        Toast.makeText(v.getContext(), "已复制", Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
