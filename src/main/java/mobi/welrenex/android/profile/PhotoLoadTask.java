/*
 * Fetches one page of image tweets off the UI thread with the fragment's current search query,
 * then advances that query. It posts the statuses to the UI thread, where PhotoAddRunnable adds
 * them.
 */
package mobi.welrenex.android.profile;

import java.util.List;

import twitter4j.QueryResult;
import twitter4j.Status;

class PhotoLoadTask implements Runnable {

    final PhotoGridFragment fragment;

    PhotoLoadTask(PhotoGridFragment fr) {
        fragment = fr;
    }

    @Override
    public void run() {
        List<Status> statuses = null;
        try {
            QueryResult result = fragment.twitter.search(fragment.searchQuery);
            statuses = result.getTweets();
            // The query is replaced before the page is posted, so the next load asks for the
            // following page.
            fragment.searchQuery = result.nextQuery();
        } catch (Exception e) {
            statuses = null;
        }

        // A failed request clears loading so a later loadNextPage asks for the same page again.
        if(statuses == null) {
            fragment.loading = false;
            return;
        }

        // A detached fragment gets no post, and loading is left set.
        if(fragment.getActivity() == null) {
            return;
        }

        fragment.getActivity().runOnUiThread(new PhotoAddRunnable(this, statuses));
    }
}
