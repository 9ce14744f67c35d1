/*
 * Runs a connection's disconnect(true) at most once, with disconnectRequested as the guard, so
 * repeated error callbacks end the call only once.
 */
package mobi.welrenex.android.Chat.Call;

class DisconnectTask
        implements Runnable {
    final CallConnection connection;

    DisconnectTask(CallConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (connection.disconnectRequested) {
            return;
        }
        connection.disconnectRequested = true;
        connection.disconnect(true);
    }
}
