/*
 * Carries one error notification onto the thread that runs it, calling the service's notifyMessage
 * with the error flag set and with showNotification false when the sender is in mutedContacts.
 */
package mobi.welrenex.android.Over.Service;

class ErrorNotificationTask implements Runnable {
    final ServiceNotificationListener listener;
    final String jid;
    final String text;
    final boolean vibrate;

    ErrorNotificationTask(ServiceNotificationListener parent, String from,
                          String message, boolean vibrate) {
      listener = parent;
      jid = from;
      text = message;
      this.vibrate = vibrate;
    }
    public void run() {
      listener.service.notifyMessage(jid, text, !listener.service.mutedContacts.contains(jid), vibrate, true);
    }
  }
