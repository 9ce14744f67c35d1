package mobi.welrenex.android.profile;

import android.widget.AbsListView;

/**
 * Requests the next page while scrolling. With an empty list, 0 <= 0 holds, so the callback made
 * when the listener is attached also loads the first page.
 */
class TweetScrollListener implements AbsListView.OnScrollListener {

    final TweetListFragment fragment;

    TweetScrollListener(TweetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load more when fewer than two screens of items remain below
        if ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= (visibleItemCount * 2)) {
            fragment.loadNextPage();
        }
    }
}
