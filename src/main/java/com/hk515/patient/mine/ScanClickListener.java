package com.hk515.patient.mine;

import android.view.View;

/** The card's code button shows its QR code or barcode over the list. */
class ScanClickListener implements View.OnClickListener {

    private final VisitCardManager.CardHolder holder;

    ScanClickListener(VisitCardManager.CardHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The holder shows its own card's code; the pressed view is passed along.
        holder.showCode(v);
    }
}
