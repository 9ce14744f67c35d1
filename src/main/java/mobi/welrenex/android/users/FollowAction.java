/*
 * Describes one follow change for FollowAsyncTask: the user id, and whether to follow (true) or
 * unfollow (false).
 */
package mobi.welrenex.android.users;

class FollowAction {

    public long userId;
    public boolean following;
    final UserAdapter adapter;

    FollowAction(UserAdapter a, boolean f, Long u) {
        adapter  = a;
        following = f;
        userId = u;
    }
}
