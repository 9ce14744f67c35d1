package mobi.welrenex.android.profile;

import twitter4j.ResponseList;

/**
 * Fetches one timeline page off the UI thread and posts it unless the fetch failed or the fragment
 * was detached.
 */
class TweetLoadTask implements Runnable {

    final TweetListFragment listFragment;

    TweetLoadTask(TweetListFragment fr) {
        listFragment = fr;
    }

    @Override
    public void run() {
        final ResponseList timeline = listFragment.fetchTimeline();

        if(timeline == null) return;

        if(listFragment.getActivity() == null) {
            return;
        }

        listFragment.getActivity().runOnUiThread(new TweetAddRunnable(this, timeline));
    }
}
