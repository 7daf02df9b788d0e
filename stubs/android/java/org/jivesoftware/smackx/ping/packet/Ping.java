/*
 * Stand-in for a class that Smack 3.2.1 lacks (it came with later Smack): the XEP-0199 ping request.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {
    public Ping() {
        setType(IQ.Type.GET);
    }

    @Override
    public String getChildElementXML() {
        return "<ping xmlns='urn:xmpp:ping'/>";
    }
}
