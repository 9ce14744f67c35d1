package mobi.welrenex.android;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final SearchActivity activity;

    SearchQueryListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.keyword = query;
        activity.searchList.search(query);

        // Returning true marks the submit as handled, so SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text leaves search mode only when the activity was not opened with a keyword. Any
        // text turns search mode on.
        if (newText.length() <= 0 && !activity.searchActive)
            activity.setSearchMode(false);
        else
            activity.setSearchMode(true);

        return true;
    }
}
