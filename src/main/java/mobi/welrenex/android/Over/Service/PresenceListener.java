/*
 * Handles presence packets from the connection: subscription requests go to the service's
 * handleSubscribe and every other presence type is ignored.
 */
package mobi.welrenex.android.Over.Service;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

class PresenceListener implements PacketListener {
    final SmackableImp service;

    PresenceListener(SmackableImp parent) {
        service = parent;
    }

    public void processPacket(Packet packet) {
        // Any exception, including a failed cast of a non-presence packet, is logged with its
        // stack trace instead of leaving the listener.
        try {
            Presence presence = (Presence) packet;
            switch (presence.getType()) {
                case subscribe:
                    service.handleSubscribe(presence);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("SmackableImp",
                    "failed to process presence:");
            e.printStackTrace();
        }
    }
}
