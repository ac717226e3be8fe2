/*
 * Accepts every packet, so the listener registered with this filter sees all incoming traffic.
 */
package com.hk515.patient.im;

import org.jivesoftware.smack.packet.Packet;

/**
 * 收到的数据包：全部交给 PacketListener
 */
class PacketFilter implements org.jivesoftware.smack.filter.PacketFilter {

    PacketFilter(ImService service) {
    }

    @Override
    public boolean accept(Packet packet) {
        return true;
    }
}
