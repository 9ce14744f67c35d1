/*
 * Turns a submitted search into a SearchActivity launch carrying the query under "keyword", then
 * folds the search action view.
 */
package mobi.welrenex.android;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

/**
 * The main screen's search box: a submitted query opens SearchActivity straight in search mode.
 */
class MainSearchQueryListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;
    final MenuItem menuItem;

    MainSearchQueryListener(MainActivity mainActivity, MenuItem menuItem) {
        activity = mainActivity;
        this.menuItem = menuItem;
    }

    /**
     * Returning true marks the submit as handled, so SearchView runs no default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("keyword", query);
        activity.startActivity(intent);
        menuItem.collapseActionView();
        return true;
    }

    /**
     * False leaves typing to SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
