/*
 * Handles pull-to-refresh on the nearby grid by calling reload, which clears the items and flags
 * and starts a new lookup.
 */
package mobi.welrenex.android.chats;

import android.support.v4.widget.SwipeRefreshLayout;

class NearbyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final NearbyFragment fragment;

    NearbyRefreshListener(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.reload();

    }
}
