package mobi.welrenex.android.Over.Service;

import mobi.welrenex.android.Util.JsonResponseHandler;

/**
 * Success and error end the same way: the location update is reported done and the retry flag is
 * passed through.
 */
class ErrorFallbackCallback extends JsonResponseHandler {
    final MessageService service;
    final boolean retry;

    @Override
    public void onError(int errorType, String errorMessage) {
        this.service.locationUpdateDone(false, false, retry);
    }

    @Override
    public void onResult(String response) {
        this.service.locationUpdateDone(false, false, retry);
    }
    ErrorFallbackCallback(MessageService parent, boolean retry) {
        service = parent;
        this.retry = retry;
    }
}
