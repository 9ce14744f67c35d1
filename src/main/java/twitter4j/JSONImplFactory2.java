package twitter4j;

import twitter4j.conf.Configuration;

/**
 * Builds user lists as TwitterImpl builds them, then swaps each user for a UserJSONImpl2 made from
 * the same entry of the reply, so the list keeps the "following" flags.
 */
class JSONImplFactory2 extends JSONImplFactory {

    JSONImplFactory2(Configuration conf) {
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
            users.set(i, new UserJSONImpl2(list.getJSONObject(i)));
        }
    }
}
