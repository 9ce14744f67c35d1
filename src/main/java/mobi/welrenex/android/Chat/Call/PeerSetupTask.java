/*
 * Callback handed to CallMediaManager that forwards to the connection's onRenderingReady when run.
 */
package mobi.welrenex.android.Chat.Call;

class PeerSetupTask
        implements Runnable {
    final CallConnection connection;

    PeerSetupTask(CallConnection conn) {
        connection = conn;
    }

    @Override
    public void run() {
        connection.onRenderingReady();
    }
}
