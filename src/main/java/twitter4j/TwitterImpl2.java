package twitter4j;

import twitter4j.auth.Authorization;
import twitter4j.conf.Configuration;

/**
 * A Twitter client whose user-list calls (searchUsers, getFollowersList, getFriendsList, ...)
 * give UserJSONImpl2 users, which tell whether the signed-in user follows them.
 */
class TwitterImpl2 extends TwitterImpl {

    TwitterImpl2(Configuration conf, Authorization auth) {
        super(conf, auth);
    }

    @Override
    void setFactory() {
        factory = new JSONImplFactory2(conf);
    }
}
