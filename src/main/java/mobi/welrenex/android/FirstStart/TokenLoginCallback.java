/*
 * Response handler for fetchUserProfile's request. It carries the OAuth access token and secret,
 * so that when the chat service returns profile JSON, saveSession can store them together with it.
 * An error status shows the non-retryable bilinmeyen_hata dialog.
 */
package mobi.welrenex.android.FirstStart;

import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.JsonResponseHandler;

class TokenLoginCallback extends JsonResponseHandler {

    final SplashScreenActivity activity;
    final String accessToken;
    final String accessTokenSecret;

    TokenLoginCallback(SplashScreenActivity activity, String accessToken, String accessTokenSecret) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }

    @Override
    public void onResult(String result) {
        activity.saveSession(accessToken, accessTokenSecret, result);
    }

    @Override
    public void onError(int statusCode, String error) {
        activity.showErrorDialog(R.string.bilinmeyen_hata, false);
    }
}
