package com.hk515.patient.set;

import android.os.Handler;
import android.os.Message;

/** 8007, the basic data loaded: the treatment logs are loaded next. */
class PreviewDossierHandler extends Handler {

    private final SetPreviewDossierActivity activity;

    PreviewDossierHandler(SetPreviewDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other codes are ignored, so the logs load only after the basic data arrived.
        if (msg.what == 8007) {
            activity.loadDossierList();
        }
    }
}
