/*
 * Parses the JSON text given to onResult and reports either both keys or an error to one
 * LoadCallback.
 */
package mobi.welrenex.android.users;

import org.json.JSONException;
import org.json.JSONObject;

import mobi.welrenex.android.Util.JsonResponseHandler;

/**
 * Reads the info server's reply {"result":{"consumer_key":..,"consumer_secret":..}} and hands the
 * keys to the callback.
 */
class InfoResponseHandler extends JsonResponseHandler {

    final LoadCallback callback;

    InfoResponseHandler(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String response) {
        String consumerKey;
        String consumerSecret;
        try {
            JSONObject info = new JSONObject(response);
            consumerKey = info.getString("consumer_key");
            consumerSecret = info.getString("consumer_secret");
        } catch (JSONException e) {
            // A missing key or malformed text is reported as TYPE_EXCEPTION, and the return keeps
            // onSuccess from firing as well.
            onError(TYPE_EXCEPTION, e.getMessage());
            return;
        }
        // fromServer is always true here, since the keys came from a reply.
        callback.onSuccess(true, consumerKey, consumerSecret);
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        callback.onError(errorType, errorMessage);
    }
}
