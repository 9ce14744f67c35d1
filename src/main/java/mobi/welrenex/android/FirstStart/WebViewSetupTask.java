/*
 * Runnable that SplashScreenActivity.onCreate posts to the web view. It sets the static OAuth
 * callback prefix from the app name, enables JavaScript for the OAuth pages and attaches the
 * shared OAuthWebViewClient.
 */
package mobi.welrenex.android.FirstStart;

import mobi.welrenex.android.R;

class WebViewSetupTask implements Runnable {

    final SplashScreenActivity activity;

    WebViewSetupTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Built from the app_name resource, so changing that string changes the callback scheme
        // that OAuthWebViewClient intercepts.
        SplashScreenActivity.oauthCallbackPrefix = activity.getString(R.string.app_name) + "://t4joauth";
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.setWebViewClient(activity.webViewClient);
    }
}
