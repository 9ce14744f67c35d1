package mobi.welrenex.android.profile;

import twitter4j.ResponseList;

/**
 * Fetches one timeline page off the UI thread and posts it unless the fetch failed or the fragment
 * was detached; then loading is cleared so a later loadNextPage tries again.
 */
class TweetLoadTask implements Runnable {

    final TweetListFragment listFragment;

    TweetLoadTask(TweetListFragment fr) {
        listFragment = fr;
    }

    @Override
    public void run() {
        final ResponseList timeline = listFragment.fetchTimeline();

        if(timeline == null) {
            listFragment.loading = false;
            return;
        }

        if(listFragment.getActivity() == null) {
            listFragment.loading = false;
            return;
        }

        listFragment.getActivity().runOnUiThread(new TweetAddRunnable(this, timeline));
    }
}
