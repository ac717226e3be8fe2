package com.hk515.patient.remote_doctor;

/** Sends a text to the doctor's chat, when a chat was opened (off the UI thread). */
class SendChatMessageTask implements Runnable {

    private final ChoicePayActivity activity;
    private final String message;

    SendChatMessageTask(ChoicePayActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // With no chat opened, the text is dropped. Nothing keeps it for a later send.
        if (activity.chat == null) {
            return;
        }
        // A failed send is only logged, so the caller never learns the text was lost.
        try {
            activity.chat.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
