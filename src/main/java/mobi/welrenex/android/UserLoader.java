package mobi.welrenex.android;

import android.widget.TextView;

import twitter4j.User;

class UserLoader implements Runnable {
    final ProfileActivity activity;
    final TextView nameView;

    UserLoader(ProfileActivity profileActivity, TextView view) {
        activity = profileActivity;
        nameView = view;
    }

    @Override
    public void run() {
        try {
            final User user = activity.twitter.showUser(activity.screenName);
            activity.runOnUiThread(new UserUiUpdater(this, user));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
