package mobi.welrenex.android.users;

import android.widget.AbsListView;

/**
 * Requests the next page while scrolling. With an empty list, 0 <= 0 holds, so a layout callback
 * also triggers the first load.
 */
class UserScrollListener implements AbsListView.OnScrollListener {

    final UserSearchList list;

    UserScrollListener(UserSearchList list) {
        this.list = list;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load more when fewer than two screens of items remain below
        if ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= (visibleItemCount * 2)) {
            list.loadMore();
        }
    }
}
