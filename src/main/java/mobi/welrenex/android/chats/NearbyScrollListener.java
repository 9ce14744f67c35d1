/*
 * Requests the next nearby page as the grid scrolls toward its end.
 */
package mobi.welrenex.android.chats;

import android.widget.AbsListView;

class NearbyScrollListener implements AbsListView.OnScrollListener {

    final NearbyFragment fragment;

    NearbyScrollListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load more when fewer than two screens of items remain below
        if ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= (visibleItemCount * 2)) {
            fragment.loadNearby();
        }
    }
}
