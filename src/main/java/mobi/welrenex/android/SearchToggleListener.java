package mobi.welrenex.android;

import mobi.welrenex.android.users.UserListListener;

/**
 * Records which list is loading and refreshes the progress bar. The lists report from their worker
 * threads, so the update runs on the UI thread.
 */
class SearchToggleListener implements UserListListener {
    final SearchActivity activity;

    SearchToggleListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public void onLoadingChanged(final boolean loading, final int listType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.tabLoaded[listType] = loading;
                activity.updateProgress();
            }
        });
    }
}
