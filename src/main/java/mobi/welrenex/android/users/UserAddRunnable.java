/*
 * Adds one followers or friends page to the list on the UI thread, then clears loading and hides
 * progress even when the page was empty; paging ends through the cursor instead.
 */
package mobi.welrenex.android.users;

import twitter4j.PagableResponseList;
import twitter4j.User;

class UserAddRunnable implements Runnable {

    final UserLoadTask task;
    final PagableResponseList users;

    UserAddRunnable(UserLoadTask t, PagableResponseList u) {
        task = t;
        users = u;
    }
    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        for(User u : (Iterable<User>)users) {
            task.list.addUser(u);
        }
        task.list.loading = false;
        task.list.showProgress(false);
    }
}
