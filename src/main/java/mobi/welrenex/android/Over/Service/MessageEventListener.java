package mobi.welrenex.android.Over.Service;

import org.jivesoftware.smackx.MessageEventNotificationListener;

/**
 * Every message event callback is empty, so delivered, displayed, composing, offline and cancelled
 * events change nothing.
 */
class MessageEventListener implements MessageEventNotificationListener {
    final SmackableImp service;

    public void deliveredNotification(String jid, String script) {
    }
    
    public void displayedNotification(String jid, String script) {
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
