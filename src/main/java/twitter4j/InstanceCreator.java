/*
 * Builds Twitter clients as FollowingTwitterImpl instances from a configuration and authorization.
 */
package twitter4j;

import twitter4j.auth.Authorization;
import twitter4j.conf.Configuration;

public class InstanceCreator {

    /**
     * Each call constructs a fresh instance; nothing is cached or shared.
     */
    public static Twitter create(Configuration conf, Authorization auth) {
        return new FollowingTwitterImpl(conf, auth);
    }

}
