/*
 * Sends a single follow or unfollow request off the UI thread, using the Twitter client of the
 * adapter's list. Only the first FollowAction passed is used, and a failure is only printed.
 */
package mobi.welrenex.android.users;

import android.os.AsyncTask;

class FollowAsyncTask extends AsyncTask {

    final UserAdapter adapter;

    FollowAsyncTask(UserAdapter a) {
        adapter = a;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute is given a FollowAction[] array, which arrives here as params itself, so this
        // cast succeeds.
        return follow((FollowAction[])params);
    }

    protected Void follow(FollowAction... params) {
        try {
            if(params[0].following) {
                adapter.list.twitter.createFriendship(params[0].userId);
            }
            else {
                adapter.list.twitter.destroyFriendship(params[0].userId);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
