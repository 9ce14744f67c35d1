/*
 * Completion callback for the profile image loading started in saveSession. Whatever the per-image
 * results, it opens ProfileConfigurationActivity, closes the splash screen and refreshes
 * MyApplication.dataManager.
 */
package mobi.welrenex.android.FirstStart;

import android.content.Intent;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.users.ResultCallback;

class StartProfileCallback implements ResultCallback {

    final SplashScreenActivity activity;

    StartProfileCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Boolean[] results) {
        activity.startActivity(new Intent(activity, ProfileConfigurationActivity.class));
        activity.finish();
        MyApplication.dataManager.refresh();
    }
}
