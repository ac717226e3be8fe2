/*
 * Accepts every outgoing packet, so the listener registered with this filter sees all sent
 * traffic.
 */
package com.hk515.patient.im;

import org.jivesoftware.smack.packet.Packet;

/**
 * 发出的数据包：全部交给 SendingListener
 */
class SendingFilter implements org.jivesoftware.smack.filter.PacketFilter {

    SendingFilter(ImService service) {
    }

    @Override
    public boolean accept(Packet packet) {
        return true;
    }
}
