/*
 * Runs a user search off the UI thread. Results are posted to the UI thread for
 * UserSearchAddRunnable, while a failed search only hides the progress indicator.
 */
package mobi.welrenex.android.users;

import twitter4j.ResponseList;

class UserSearchTask implements Runnable {

    final UserSearchList list;
    final String query;

    UserSearchTask(UserSearchList sl, String sq) {
        list = sl;
        query = sq;
    }

    @Override
    public void run() {
        final ResponseList users = list.searchUsers(query);

        if(users == null) {
            list.showProgress(false);
        }
        else {
            list.activity.runOnUiThread(new UserSearchAddRunnable(this, users));
        }
    }
}
