package mobi.welrenex.android.users;

import twitter4j.PagableResponseList;

class UserLoadTask implements Runnable {

    final  UserSearchList list;

    UserLoadTask(UserSearchList sl) {
        list = sl;
    }

    /**
     * Runs off the UI thread. On failure loading is cleared, so a later loadMore asks for the same
     * page again, and the progress indicator is hidden; otherwise the page is handed to the UI
     * thread.
     */
    @Override
    public void run() {
        final PagableResponseList users = list.fetchUsers();

        if(users == null) {
            list.loading = false;
            list.showProgress(false);
        }
        else {
            list.activity.runOnUiThread(new UserAddRunnable(this, users));
        }
    }
}
