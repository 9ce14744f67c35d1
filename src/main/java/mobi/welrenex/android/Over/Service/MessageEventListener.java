package mobi.welrenex.android.Over.Service;

import org.jivesoftware.smackx.MessageEventNotificationListener;

/**
 * Delivered and displayed events raise the status of the outgoing row they name; composing, offline
 * and cancelled events change nothing.
 */
class MessageEventListener implements MessageEventNotificationListener {
    final SmackableImp service;

    public void deliveredNotification(String jid, String script) {
        service.setMessageStatus(script, 2);
    }
    
    public void displayedNotification(String jid, String script) {
        service.setMessageStatus(script, 4);
    }
    
    public void composingNotification(String jid, String script) {
    }
    
    public void offlineNotification(String jid, String script) {
    }

    public void cancelledNotification(String jid, String script) {
    }

    MessageEventListener(SmackableImp parent) {
        service = parent;
    }
}
