package mobi.welrenex.android.Over.Service;

import mobi.welrenex.android.Util.JsonResponseHandler;

/**
 * Success and error end the same way: the location update is reported done and the reconnect flag
 * is passed through.
 */
class ErrorFallbackCallback extends JsonResponseHandler {
    final MessageService service;
    final boolean reconnect;

    @Override
    public void onError(int statusCode, String error) {
        this.service.locationUpdateDone(false, false, reconnect);
    }

    @Override
    public void onResult(String response) {
        this.service.locationUpdateDone(false, false, reconnect);
    }
    ErrorFallbackCallback(MessageService parent, boolean reconnect) {
        service = parent;
        this.reconnect = reconnect;
    }
}
