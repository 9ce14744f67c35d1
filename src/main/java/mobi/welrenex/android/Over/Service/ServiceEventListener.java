package mobi.welrenex.android.Over.Service;

/**
 * Events the connection reports to the service: a new message, an error message and a change of
 * the connection state.
 */
public interface ServiceEventListener {
    void onNotification(String from, String message, boolean vibrate);
    void onErrorNotification(String from, String message, boolean vibrate);
    void onStateChanged();
}
