/*
 * Turns async-http callbacks into two abstract ones. onResult gets the value of a JSON body whose
 * first key is "result". onError gets one of the TYPE_ codes plus a message. Subclasses implement
 * only onResult and onError.
 */
package mobi.welrenex.android.Util;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class JsonResponseHandler extends AsyncHttpResponseHandler {
    public static int TYPE_FAILURE = 0;
    public static int TYPE_EXCEPTION = 1;
    public static int TYPE_UNKNOWN = 2;
    public static int TYPE_ERROR = 3;

    abstract public void onResult(String response);
    abstract public void onError(int errorType, String errorMessage);

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
        // Only the raw body text, or null, is passed on; the status code and the Throwable are
        // dropped.
        onError(TYPE_FAILURE, responseBody==null?null:(new String(responseBody)));
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        try {
            // The first key of the response object decides between result and error
            JSONObject object = new JSONObject(new String(responseBody));
            // A body with no keys makes names() return null. The call then throws, and so do a
            // null or non-JSON body, so all three reach onError with TYPE_EXCEPTION.
            String key = object.names().getString(0);
            // Matching ignores case, so "Result" or "ERROR" also count. getString turns a
            // non-string value, such as a nested object, into its JSON text.
            if(key.toLowerCase().equals("result")) {
                onResult(object.getString(key));
            } else if(key.toLowerCase().equals("error")) {
                onError(TYPE_ERROR, object.getString(key));
            } else {
                // For an unrecognised first key, the key itself is the message.
                onError(TYPE_UNKNOWN, key);
            }
        } catch (Exception ex) {
            // The exception's message may be null.
            onError(TYPE_EXCEPTION, ex.getMessage());
        }
    }
}
