/*
 * Click handler for the splash screen's button layout. It re-enables retries and restarts login
 * when a new token is pending or an error was shown. It reveals the web view again if the
 * authorize page had already loaded, and always shows the progress wheel.
 */
package mobi.welrenex.android.FirstStart;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final SplashScreenActivity activity;

    RetryClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // retryAllowed must be true before startLogin, because showErrorDialog suppresses
        // retryable dialogs while it is false, and an error in this attempt would otherwise show
        // nothing.
        activity.retryAllowed = true;
        if (activity.tokenPending || activity.errorShown) {
            activity.startLogin();
        }
        if (activity.pageAuthorized) {
            activity.showWebView();
        }
        activity.progressWheel.setVisibility(View.VISIBLE);
    }
}
