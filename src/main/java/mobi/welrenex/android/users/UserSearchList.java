/*
 * Drives a user list in two modes. search(text) replaces the list with results from a
 * UserSearchTask thread. loadMore pages through the followers or friends of userId on a
 * UserLoadTask thread, advancing cursor after each success. Results reach the UI thread through
 * the add runnables, which turn each User into a UserItem via addUser, and showProgress reports
 * loading changes to SearchActivity's listener.
 */
package mobi.welrenex.android.users;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.widget.ListView;

import mobi.welrenex.android.SearchActivity;
import mobi.welrenex.android.TabIndex;

import twitter4j.InstanceCreator;
import twitter4j.PagableResponseList;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.User;
import twitter4j.FollowingUserJSONImpl;

public class UserSearchList {

    Activity activity;
    int listType;

    Twitter twitter;
    UserAdapter adapter;

    boolean loading;
    /**
     * Twitter cursor for the next page: -1 asks for the first page, and 0 is returned after the
     * last page, which stops loadMore.
     */
    long cursor;
    Long userId;
    String logTag = "SearchListView";

    /**
     * listViewOrFragment must be a ListView or a ListFragment; any other type fails the cast.
     */
    public UserSearchList(Object listViewOrFragment, int listType, Activity activity, Twitter twitter, long userId) {
        this.cursor = -1L;
        this.listType = 0;
        this.loading = false;
        this.activity = activity;
        this.listType = listType;
        // The list builds its own client from the passed client's configuration and authorization
        // rather than using that instance.
        this.twitter = InstanceCreator.create(twitter.getConfiguration(), twitter.getAuthorization());
        this.userId = userId;

        adapter = new UserAdapter(this, activity);

        ListView listView;
        if(listViewOrFragment instanceof ListView) {
            listView = (ListView) listViewOrFragment;
            listView.setAdapter(adapter);
        }
        else {
            listView = ((ListFragment)listViewOrFragment).getListView();
            ((ListFragment)listViewOrFragment).setListAdapter(adapter);
        }
        // Sets the divider, scrolling and row taps on whichever list view was found.
        listView.setDividerHeight(0);
        listView.setOnScrollListener(new UserScrollListener(this));
        listView.setOnItemClickListener(new UserItemClickListener(this));
    }

    public static UserSearchList create(Object listViewOrFragment, int listType, Activity activity, Twitter twitter,
                                        long userId) {
        return new UserSearchList(listViewOrFragment,
                listType, activity, twitter, userId);
    }

    void loadMore(){
        // No fetch starts while a page is pending, after the last page (cursor 0), or on the
        // settings tab.
        if(!loading && cursor != 0 && listType != TabIndex.settingsTab) {
            loading = true;
            showProgress(true);

            new Thread(new UserLoadTask(this)).start();
        }
    }

    void showProgress(boolean show) {
        // Only a SearchActivity receives progress changes; with any other activity this does
        // nothing.
        if(activity instanceof SearchActivity)
            ((SearchActivity) activity).listener.onLoadingChanged(show, listType);
    }

    void addUser(User user) {
        UserItem item = new UserItem(this);
        item.name = user.getName();
        // handle is the display form, e.g. "@example", while screenName keeps the bare name for
        // the profile popup.
        item.handle = "@" + user.getScreenName();
        item.screenName = user.getScreenName();
        // The numeric id is stored as decimal text; FollowClickListener parses it back to a Long.
        item.userId = "" + user.getId();
        item.verified = user.isVerified();
        item.imageUrl = user.getBiggerProfileImageURL();
        item.description = user.getDescription();
        // Following state is read only from FollowingUserJSONImpl users; others keep the value UserItem
        // starts with.
        if(user instanceof FollowingUserJSONImpl) {
            item.following = ((FollowingUserJSONImpl)user).isFollowing();
        }
        adapter.add(item);
    }

    public void search(String text) {
        // Old items and tapped follow states are cleared together, because followingStates is
        // keyed by row position.
        adapter.clear();
        adapter.followingStates.clear();
        showProgress(true);

        new Thread(new UserSearchTask(this, text)).start();
    }

    ResponseList searchUsers(String text) {
        ResponseList<User> users;
        try {
            // Called on the UserSearchTask thread; any failure is printed and reported as null.
            users = twitter.searchUsers(text, -1);
        } catch (Exception e) {
            e.printStackTrace();
            users = null;
        }

        return users;
    }

    PagableResponseList fetchUsers() {
        PagableResponseList users;
        try {

            if(listType == TabIndex.chatTab) {
                // chatTab reads the followers of userId and nearbyTab its friends, up to 1000 per
                // page, skipping statuses and user entities. Any other type leaves users null, so
                // the getNextCursor line throws and the catch returns null.
                users = twitter.getFollowersList(userId, cursor, 1000, true, false);
            }
            else if(listType == TabIndex.nearbyTab) {
                users = twitter.getFriendsList(userId, cursor, 1000, true, false);
            }
            else users = null;

            // cursor moves only after a successful call, so a failed call leaves the same page for
            // the next loadMore.
            cursor = users.getNextCursor();
            return users;
        }
        catch(Exception ex) {
            Log.e(logTag, "" + ex);
            return null;
        }
    }

}
