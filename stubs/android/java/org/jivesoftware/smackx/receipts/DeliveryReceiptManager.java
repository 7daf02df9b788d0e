/*
 * Stand-in for a class that Smack 3.2.1 lacks (it came with later Smack): asks for a XEP-0184
 * delivery receipt on an outgoing message.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

public class DeliveryReceiptManager {
    public static void addDeliveryReceiptRequest(Message message) {
        message.addExtension(new PacketExtension() {
            @Override
            public String getElementName() {
                return "request";
            }

            @Override
            public String getNamespace() {
                return "urn:xmpp:receipts";
            }

            @Override
            public String toXML() {
                return "<request xmlns='urn:xmpp:receipts'/>";
            }
        });
    }
}
