package com.hk515.patient.mine;

import android.view.View;

import com.hk515.patient.common.utils.tools.DialogUtils;

/** A long press on a card asks whether to unbind it, and unbinds it on confirm. */
class CardLongClickListener implements View.OnLongClickListener {

    private final VisitCardManager.CardHolder holder;

    CardLongClickListener(VisitCardManager.CardHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Assumes the row's context is the VisitCardManager itself; a wrapped context fails this
        // cast.
        final VisitCardManager activity = (VisitCardManager) v.getContext();
        DialogUtils.showConfirmDialog(activity, "确定解除绑定该就诊卡吗？", "取消", "解除绑定", null,
                () -> activity.unbindCard(holder.getData()));
        // Consumes the long press, so no click follows it.
        return true;
    }
}
