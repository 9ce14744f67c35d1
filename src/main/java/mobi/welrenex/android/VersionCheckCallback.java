package mobi.welrenex.android;

import android.preference.PreferenceManager;

import mobi.welrenex.android.users.LoadCallback;

/**
 * Stores the app's Twitter keys fetched after an update, then the new version code so the check
 * does not run again. On an error nothing is stored and the next start tries again.
 */
class VersionCheckCallback implements LoadCallback {
    final MainActivity activity;
    final String versionCode;

    VersionCheckCallback(MainActivity mainActivity, String versionCode) {
        activity = mainActivity;
        this.versionCode = versionCode;
    }

    @Override
    public void onError(int errCode, String errMsg) {
    }

    @Override
    public void onSuccess(boolean fromServer, String consumerKey, String consumerSecret) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("twitter_consumer_key", consumerKey)
                .putString("twitter_consumer_secret", consumerSecret)
                .putString("last_version", versionCode)
                .apply();
    }
}
