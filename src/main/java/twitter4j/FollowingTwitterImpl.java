package twitter4j;

import twitter4j.auth.Authorization;
import twitter4j.conf.Configuration;

/**
 * A Twitter client whose user-list calls (searchUsers, getFollowersList, getFriendsList, ...)
 * give FollowingUserJSONImpl users, which tell whether the signed-in user follows them.
 */
class FollowingTwitterImpl extends TwitterImpl {

    FollowingTwitterImpl(Configuration conf, Authorization auth) {
        super(conf, auth);
    }

    @Override
    void setFactory() {
        factory = new FollowingJSONImplFactory(conf);
    }
}
