/*
 * Drives the in-app OAuth page for SplashScreenActivity by setting its shared flags. When a
 * Twitter authorize or authenticate page finishes loading, it sets pageAuthorized and tokenPending
 * and reveals the web view on the first arrival. Load errors open the retryable error dialog.
 * Navigation to oauthCallbackPrefix is intercepted, the verifier is exchanged, and the web view is
 * hidden.
 */
package mobi.welrenex.android.FirstStart;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.welrenex.android.R;

class OAuthWebViewClient extends WebViewClient {

    final SplashScreenActivity activity;

    OAuthWebViewClient(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.showError(R.string.twitter_api_baglanti_hatasi);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!activity.errorShown) {

            // Lowercasing the URL makes the authorize and authenticate path match
            // case-insensitive.
            boolean authorizePage = url.toLowerCase().contains("twitter.com/oauth/authorize") || url.toLowerCase().contains("twitter.com/oauth/authenticate");
            if (!authorizePage) {
                activity.pageAuthorized = false;
            } else {
                // The web view is revealed only on the first arrival at the authorize page while
                // retries are allowed; pageAuthorized then stays true, so later finishes of the
                // same page don't reveal it again.
                if (activity.retryAllowed && !activity.pageAuthorized) {
                    activity.showWebView();
                }
                // tokenPending makes the next startLogin fetch a new request token rather than
                // reuse requestToken.
                activity.tokenPending = true;
                activity.pageAuthorized = true;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean overriden = false;
        if (url != null && url.startsWith(SplashScreenActivity.oauthCallbackPrefix.toLowerCase())) {
            overriden = true;
            // exchangeVerifier returns false when the URL has no verifier or the token exchange
            // fails; the wheel is hidden then, since no profile request is running.
            if (!activity.exchangeVerifier(url, activity.requestToken)) {
                activity.progressWheel.setVisibility(View.GONE);
            }
            activity.tokenPending = true;
            // hideWebView clears retryAllowed, and because tokenPending is now true, canRetry
            // holds and startLogin runs again.
            activity.hideWebView();
        }
        // Returning true stops the WebView from trying to load the custom-scheme callback URL
        // itself.
        return overriden;
    }

}
