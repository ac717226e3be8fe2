/*
 * Logs each sent packet's XML at debug level under the tag xmpp, keeping no state and taking no
 * other action.
 */
package com.hk515.patient.im;

import com.hk515.patient.common.utils.LogUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 发出的数据包：记日志
 */
class SendingListener implements PacketListener {

    SendingListener(ImService service) {
    }

    @Override
    public void processPacket(Packet packet) {
        LogUtils.debug("xmpp", "sent: " + packet.toXML());
    }
}
