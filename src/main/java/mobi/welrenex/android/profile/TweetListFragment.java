/*
 * Shows a user's timeline as a paged list. onViewCreated wires the adapter and listeners, and
 * loadNextPage starts a TweetLoadTask thread. That thread calls fetchTimeline off the UI thread
 * and hands the page to TweetAddRunnable on the UI thread. The loading flag, set here and cleared
 * by those runnables, keeps loadNextPage from starting a second fetch while one is pending; page
 * counts the pages fetched successfully.
 */
package mobi.welrenex.android.profile;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;

import mobi.welrenex.android.ProfileActivity;
import mobi.welrenex.android.R;
import mobi.welrenex.android.users.TwitterHelper;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;

public class TweetListFragment extends ListFragment {

    public String screenName;
    public Twitter twitter;
    TweetAdapter adapter;

    final String logTag = "TweetList";

    int page = 1;
    /**
     * Set in loadNextPage; cleared by TweetLoadTask on its thread or by TweetAddRunnable on the UI
     * thread.
     */
    boolean loading = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-created by the system (e.g. on rotation), the fragment takes its profile from the screen's intent.
        if (twitter == null) {
            twitter = TwitterHelper.createTwitter();
            screenName = getActivity().getIntent().getStringExtra(ProfileActivity.EXTRA_SCREEN_NAME);
        }

        adapter = new TweetAdapter(this, getActivity());
        setListAdapter(adapter);

        // A 1 px divider between rows, and a selector drawable for pressed rows.
        getListView().setDividerHeight(1);
        getListView().setSelector(R.drawable.black12press_background);
        getListView().setOnScrollListener(new TweetScrollListener(this));

        getListView().setOnItemClickListener(new TweetItemClickListener(this));
    }

    void loadNextPage() {
        if(!loading) {
            loading = true;

            new Thread(new TweetLoadTask(this)).start();
        }
    }

    /**
     * Runs on the TweetLoadTask thread, so it makes a blocking network call; any failure is logged
     * and returned as null.
     */
    ResponseList fetchTimeline() {
        ResponseList timeline;
        try {
            // page moves on only after a successful response, so a failed request leaves the
            // same page to fetch next.
            timeline = twitter.getUserTimeline(screenName, new Paging(page, 20));
            page++;
        }
        catch(Exception ex) {
            Log.e(logTag, "" + ex);
            timeline = null;
        }

        return timeline;
    }
}
