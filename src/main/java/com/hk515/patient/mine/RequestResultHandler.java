package com.hk515.patient.mine;

import android.os.Handler;
import android.os.Message;

/** Replies of the chat's requests: 7009 the service state with the doctor, 7002 the permission to go on chatting (then the kept text is sent). */
class RequestResultHandler extends Handler {
    private final ChatActivity activity;

    RequestResultHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 7009:
                if (msg.arg1 == 1) {
                    activity.serviceType = activity.getServiceType();
                    activity.initMoreButtons();
                }
                break;
            case 7002:
                activity.hideLoadingDialog();
                if (msg.arg1 == 1) {
                    activity.returnData.setCanSendMessage(true);
                    if (activity.draftText.length() > 0) {
                        activity.saveAndSendMessage(activity.draftText, true, null);
                        activity.inputEdit.setText("");
                    }
                } else {
                    activity.showToast((String) msg.obj);
                }
                break;
        }
    }
}
