/*
 * Logs each received packet's XML at debug level under the tag xmpp, keeping no state and taking
 * no other action.
 */
package com.hk515.patient.im;

import com.hk515.patient.common.utils.LogUtils;

import org.jivesoftware.smack.packet.Packet;

/**
 * 收到的数据包：记日志
 */
class PacketListener implements org.jivesoftware.smack.PacketListener {

    PacketListener(ImService service) {
    }

    @Override
    public void processPacket(Packet packet) {
        LogUtils.debug("xmpp", "received: " + packet.toXML());
    }
}
