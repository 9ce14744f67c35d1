/*
 * Declares the operations callers use on the messaging service: connecting, logging in and
 * tracking connection state, sending messages and files, reporting file progress, showing toasts
 * and registering a listener for service events.
 */
package mobi.welrenex.android.Over.Service;

import android.net.Uri;

import mobi.welrenex.android.Over.xmpp.ConnectionState;

public interface ServiceApi {
    void showToast(String message);
    void setFileProgress(String mime, Uri fileUri, int percent);
    void sendMessage(String toJID, String message, int type);
    void sendFile(String filePath, String jid, String remoteFileName, String remotePath);
    void setNotificationListener(ServiceEventListener listener);
    void setConnectionState(ConnectionState state);
    boolean isConnected();
    boolean login(String jid, String host, String password);
    ConnectionState getConnectionState();
    void connect();
    void disconnect();
}
