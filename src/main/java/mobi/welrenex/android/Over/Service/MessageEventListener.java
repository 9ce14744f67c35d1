package mobi.welrenex.android.Over.Service;

import org.jivesoftware.smackx.MessageEventNotificationListener;

/**
 * Delivered and displayed events raise the status of the outgoing row they name; composing, offline
 * and cancelled events change nothing.
 */
class MessageEventListener implements MessageEventNotificationListener {
    final SmackableImp service;

    public void deliveredNotification(String jid, String packetId) {
        service.setMessageStatus(packetId, 2);
    }
    
    public void displayedNotification(String jid, String packetId) {
        service.setMessageStatus(packetId, 4);
    }
    
    public void composingNotification(String jid, String packetId) {
    }
    
    public void offlineNotification(String jid, String packetId) {
    }

    public void cancelledNotification(String jid, String packetId) {
    }

    MessageEventListener(SmackableImp parent) {
        service = parent;
    }
}
