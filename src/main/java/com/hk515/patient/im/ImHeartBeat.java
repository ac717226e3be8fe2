package com.hk515.patient.im;

import org.jivesoftware.smack.packet.IQ;

/**
 * 这个应该算是心跳包
 */

public class ImHeartBeat extends IQ {

    /**
     * Creates a new empty Query sub-packet.
     */
    public ImHeartBeat() {
    }

    @Override
    public CharSequence getChildElementXML() {
        // Fixed child element of an XMPP ping (urn:xmpp:ping); the reply is an empty result IQ
        // with no payload.
        return "<ping xmlns='urn:xmpp:ping'/>";
    }
}
