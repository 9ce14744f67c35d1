package mobi.welrenex.android.http;

import com.loopj.android.http.AsyncHttpClient;

import mobi.welrenex.android.App.MyApplication;

/**
 * HTTP client for the app's backend. Every request carries the user's Twitter token pair as the
 * request headers "oauth_access_token" and "oauth_access_token_secret", so the server knows who
 * is asking. Without a stored pair no header is added.
 */
public class HttpHelper extends AsyncHttpClient {

    /**
     * Uses the token pair stored in the settings, if there is one.
     */
    public HttpHelper() {
        this(MyApplication.settings == null ? null : MyApplication.settings.twitterOauthToken,
                MyApplication.settings == null ? null : MyApplication.settings.twitterOauthTokenSecret);
    }

    public HttpHelper(String accessToken, String accessTokenSecret) {
        super();
        if (accessToken != null && accessTokenSecret != null) {
            addHeader("oauth_access_token", accessToken);
            addHeader("oauth_access_token_secret", accessTokenSecret);
        }
    }
}
