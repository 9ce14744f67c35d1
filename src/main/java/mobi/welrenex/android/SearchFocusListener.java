package mobi.welrenex.android;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final Activity activity;
    final SearchView searchView;
    final MenuItem menuItem;

    SearchFocusListener(Activity searchActivity, SearchView actionSearch, MenuItem menuItem) {
        activity = searchActivity;
        searchView = actionSearch;
        this.menuItem = menuItem;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Automatically close the search box if nothing is entered
        if (!hasFocus && searchView.getQuery().length() == 0) {
            // A non-empty query keeps the action view expanded even after focus moves away.
            menuItem.collapseActionView();
        }
    }
}
