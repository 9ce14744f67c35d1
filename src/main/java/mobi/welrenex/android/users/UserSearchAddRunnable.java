/*
 * Adds search results to the list on the UI thread and hides progress; loading is left alone
 * because search never sets it.
 */
package mobi.welrenex.android.users;

import twitter4j.ResponseList;
import twitter4j.User;

class UserSearchAddRunnable implements Runnable {

    final UserSearchTask task;
    final ResponseList users;

    UserSearchAddRunnable(UserSearchTask t, ResponseList u) {
        task = t;
        users = u;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        for(User u : (Iterable<User>)users) {
            task.list.addUser(u);
        }
        task.list.showProgress(false);
    }
}
