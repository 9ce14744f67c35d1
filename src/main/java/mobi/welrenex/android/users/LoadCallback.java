package mobi.welrenex.android.users;

/**
 * Receives the app's Twitter consumer key and secret, or the reason they could not be loaded.
 */
public interface LoadCallback {
    public void onError(int errCode, String errMsg);
    public void onSuccess(boolean fromServer, String consumerKey, String consumerSecret);
}
