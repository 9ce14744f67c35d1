/*
 * Receives service events and routes them to MessageService. Message notifications go straight to
 * notifyMessage, with display off for muted senders, and error notifications are posted to the
 * service's handler. Connection state changes report either a failure or a change.
 */
package mobi.welrenex.android.Over.Service;

import mobi.welrenex.android.R;

class ServiceNotificationListener implements ServiceEventListener {

  final MessageService service;

  ServiceNotificationListener(MessageService parent) {
    service = parent;
  }

    @Override
  public void onNotification(String from, String message, boolean vibrate) {
    service.logInfo("notification: " + from);
    service.notifyMessage(from, message, !service.mutedContacts.contains(from), vibrate, false);
  }

    @Override
  public void onErrorNotification(String from, String message, boolean vibrate) {
    service.logInfo("error notification: " + from);
     service.handler.post(new ErrorNotificationTask(this, from, message, vibrate));

  }
    @Override
    public void onStateChanged() {
        switch (service.connection.getConnectionState()) {
            case DISCONNECTED:
                service.connectionFailed(service.getString(R.string.conn_disconnected));
                break;
            // ONLINE resets reconnectTimeout to 5 and falls through so the change is still
            // reported; DISCONNECTED reports only the failure.
            case ONLINE:
                service.reconnectTimeout = 5;
            default:
                service.connectionStateChanged();
        }
    }
}
