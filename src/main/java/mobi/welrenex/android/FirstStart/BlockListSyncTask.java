/*
 * Runs on a worker thread started by SaveButtonListener. When flag is "1", it walks the user's
 * Twitter block list page by page through twitter4j and saves each blocked account as a blocked
 * contact in ChatContactStore. It then sends the chosen settings to the chat service's update
 * endpoint. UpdateResponseHandler, or a failure to send, decides whether
 * ProfileConfigurationActivity.finishSetup stores the chosen flag or the session's ban list.
 */
package mobi.welrenex.android.FirstStart;

import android.content.ContentValues;

import mobi.welrenex.android.Over.Service.ChatContactStore;
import mobi.welrenex.android.http.HttpHelper;
import mobi.welrenex.android.users.TwitterHelper;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.User;

/**
 * query is the ready-made query string for the update call; flag is "1" or "0", depending on
 * whether the box was ticked.
 */
class BlockListSyncTask implements Runnable {
    final SaveButtonListener owner;
    final String query;
    final String flag;

    BlockListSyncTask(SaveButtonListener owner, String query, String flag) {
        this.owner = owner;
        this.query = query;
        this.flag = flag;
    }

    @Override
    public void run() {
        Twitter twitter = TwitterHelper.createTwitter();
        PagableResponseList<User> blocks = null;
        // A cursor of -1 asks for the first page; each page's next cursor is 0 on the last page,
        // which is what ends the loop.
        long cursor = -1L;
        // stores every blocked account as a blocked contact, page by page, only when the user chose to
        do {
            // The check sits inside the do so that flag "0" breaks out at once and goes straight
            // on to the server update.
            if (!"1".equals(flag)) break;
            try {
                blocks = twitter.getBlocksList(cursor);
                User user;
                for (long i = 0; i < blocks.size(); i++) {
                    user = blocks.get((int) i);

                    // The contact id is "0" plus the numeric Twitter id plus the chat-service
                    // domain, so id 12345 becomes "012345@" followed by that domain.
                    String jid = "0" + user.getId() + "@chatservice.example";
                    ContentValues values = ChatContactStore.createContact(user.getScreenName(), user.getName(), jid);
                    values.put("block", 1);

                    ChatContactStore.saveContact(owner.activity.getContentResolver(), values, jid);
                }
                cursor = blocks.getNextCursor();
            } catch (Exception e) {
                // Nulling blocks makes any failure on a page end the loop; contacts saved from
                // earlier pages stay saved.
                blocks = null;
            }

        } while (blocks != null && blocks.getNextCursor() != 0);

        try {
            HttpHelper httpHelper = new HttpHelper(owner.activity.session.twitterOauthToken, owner.activity.session.twitterOauthTokenSecret);
            httpHelper.get("https://chatservice.example/twitter/update.php" + query, new UpdateResponseHandler(this));
        } catch (Exception e) {
            // If the request can't even be started, loadFromServer is true, so the session's ban
            // list is stored instead of flag.
            owner.activity.finishSetup(flag, true);
        }
    }
}
