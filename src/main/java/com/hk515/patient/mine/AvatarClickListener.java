/*
 * Opens the doctor's page when the avatar beside a message is tapped, carrying the chat's doctor
 * id and name as extras.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.view.View;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.patient.smart_hospital.DoctorActivity;

/** The doctor's picture beside a message: the doctor's page. */
class AvatarClickListener implements View.OnClickListener {
    private final ChatActivity.ChatAdapter adapter;
    private final ChatMessageInfo message;

    AvatarClickListener(ChatActivity.ChatAdapter adapter, ChatMessageInfo message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // Only messages received from the doctor react; a tap on the user's own avatar does
        // nothing.
        if (message.getMessageType() == ChatMessageInfo.MessageType.RECEIVE) {
            // The view's context is cast to ChatActivity, so the avatar must be inflated with that
            // activity as its context; the doctor id comes from ChatActivity's static field, not
            // from the message.
            ChatActivity activity = (ChatActivity) v.getContext();
            Intent intent = new Intent(activity, DoctorActivity.class);
            intent.putExtra("doctorID", ChatActivity.doctorId);
            intent.putExtra("doctorName", activity.doctorName);
            activity.startActivity(intent);
            activity.applyEnterAnimation();
        }
    }
}
