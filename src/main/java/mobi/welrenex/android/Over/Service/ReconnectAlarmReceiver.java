/*
 * Reacts to the reconnect alarm. It does nothing unless the service's reconnectScheduled flag is
 * set, logs and skips the attempt when the connection is already online, and otherwise calls the
 * service's reconnect.
 */
package mobi.welrenex.android.Over.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.welrenex.android.Over.xmpp.ConnectionState;

class ReconnectAlarmReceiver extends BroadcastReceiver {
    final MessageService service;

    ReconnectAlarmReceiver(MessageService parent) {
        service = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.logInfo("Alarm received.");
        if (!service.reconnectScheduled.get()) {
            return;
        }

        // A null connection counts as offline and leads to a reconnect.
        if ((service.connection != null) &&
                (service.connection.getConnectionState() == ConnectionState.ONLINE)) {
            service.logError("Reconnect attempt aborted: we are connected again!");
        } else {
            service.reconnect();
        }
    }
}
