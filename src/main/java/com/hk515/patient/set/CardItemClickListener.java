/*
 * Turns a tap on a card row into an unbind confirmation. The card for that row goes to deleteCard
 * only when the positive button is pressed.
 */
package com.hk515.patient.set;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.SeeDoctorCardInfo;
import com.hk515.view.MessageDialog;

/** A tapped card asks whether to unbind it; "解除绑定" removes it on the server. */
class CardItemClickListener implements AdapterView.OnItemClickListener {
    private final SetSeeDoctorActivity activity;

    CardItemClickListener(SetSeeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift the positions. With one header, position 1 is cards[0], and taps on a
        // header or past the end are ignored.
        int index = position - activity.cardListView.getHeaderViewsCount();
        if (index < 0 || index >= activity.cards.size()) {
            return;
        }
        final SeeDoctorCardInfo info = activity.cards.get(index);
        MessageDialog.showConfirm(activity, "确定解除绑定" + info.HospitalName + "的就诊卡" + info.CardNum + "？", "解除绑定", "取消",
                new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(int which, View v) {
                        // Only the positive button acts. Cancelling or dismissing the dialog keeps
                        // the card.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            activity.deleteCard(info);
                        }
                    }
                }, null);
    }
}
