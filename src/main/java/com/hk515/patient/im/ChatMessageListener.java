/*
 * Turns each incoming chat packet into a local broadcast, with the sender and the text placed in
 * the extras "from" and "body".
 */
package com.hk515.patient.im;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.hk515.patient.activity.base.BaseApplication;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 聊天消息到达：以应用内广播 ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED 发出（发送方与内容）
 */
class ChatMessageListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        // The cast assumes every packet reaching this listener is a Message; any other packet type
        // throws ClassCastException here.
        Message message = (Message) packet;
        Intent intent = new Intent("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED")
                .putExtra("from", message.getFrom()).putExtra("body", message.getBody());
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }
}
