package twitter4j;

import twitter4j.conf.Configuration;

/**
 * Builds user lists as TwitterImpl builds them, then swaps each user for a FollowingUserJSONImpl made from
 * the same entry of the reply, so the list keeps the "following" flags.
 */
class FollowingJSONImplFactory extends JSONImplFactory {

    FollowingJSONImplFactory(Configuration conf) {
        super(conf);
    }

    @Override
    public PagableResponseList<User> createPagableUserList(HttpResponse res) throws TwitterException {
        PagableResponseList<User> users = super.createPagableUserList(res);
        try {
            wrapUsers(users, res.asJSONObject().getJSONArray("users"));
        } catch (JSONException e) {
            throw new TwitterException(e);
        }
        return users;
    }

    @Override
    public ResponseList<User> createUserList(HttpResponse res) throws TwitterException {
        ResponseList<User> users = super.createUserList(res);
        try {
            wrapUsers(users, res.asJSONArray());
        } catch (JSONException e) {
            throw new TwitterException(e);
        }
        return users;
    }

    private void wrapUsers(ResponseList<User> users, JSONArray list) throws JSONException, TwitterException {
        for (int i = 0; i < users.size(); i++) {
            users.set(i, new FollowingUserJSONImpl(list.getJSONObject(i)));
        }
    }
}
