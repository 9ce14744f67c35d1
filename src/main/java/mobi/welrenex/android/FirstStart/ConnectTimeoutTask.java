/*
 * Delayed check that SplashScreenActivity schedules ten seconds after start. It shows the
 * connecting_longer toast only when none of three things has happened: the authorize page loading,
 * an error being shown, or AuthHelper login starting.
 */
package mobi.welrenex.android.FirstStart;

import mobi.welrenex.android.R;

class ConnectTimeoutTask implements Runnable {

    final SplashScreenActivity activity;

    ConnectTimeoutTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.pageAuthorized && !activity.errorShown && !activity.loginStarted) {
            activity.showToast(R.string.connecting_longer);
        }
    }
}
