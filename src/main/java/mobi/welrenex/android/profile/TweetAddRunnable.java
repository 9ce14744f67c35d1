/*
 * Appends a fetched timeline page to the tweet list on the UI thread. loading is cleared only when
 * the adapter's count grew, so an empty page keeps loading set and loadNextPage starts no further
 * fetch.
 */
package mobi.welrenex.android.profile;

import twitter4j.ResponseList;

class TweetAddRunnable implements Runnable {

    final TweetLoadTask task;
    final ResponseList tweets;

    TweetAddRunnable(TweetLoadTask t, ResponseList tw) {
        task = t;
        tweets = tw;
    }

    @Override
    public void run() {
        int count = task.listFragment.adapter.getCount();
        task.listFragment.adapter.addAll(tweets);

        if(count != task.listFragment.adapter.getCount())
            task.listFragment.loading = false;
    }
}
