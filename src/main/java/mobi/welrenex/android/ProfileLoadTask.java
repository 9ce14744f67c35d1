package mobi.welrenex.android;

import android.preference.PreferenceManager;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.users.TwitterHelper;

import twitter4j.User;

/**
 * Runs on its own thread at each start of the main screen and refreshes the stored profile of the
 * signed-in user from Twitter. Any failure leaves the stored profile as it was.
 */
class ProfileLoadTask implements Runnable {
    final MainActivity activity;

    ProfileLoadTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        try {
            User user = TwitterHelper.createTwitter().showUser(MyApplication.settings.accountId);
            TwitterHelper.saveUserPrefs(PreferenceManager.getDefaultSharedPreferences(activity).edit(), user);
        } catch (Exception e) {
        }
    }
}
