/*
 * Turns a tapped search suggestion into the shared location. It reads the "latitude,longitude"
 * text from the suggestion cursor, stores it as a fresh Location, collapses the search view and
 * its menu item, and redraws the marker. SearchQueryHandler calls onSuggestionClick(0) on submit,
 * so the first suggestion is used then too.
 */
package mobi.welrenex.android.Chat;

import android.database.MatrixCursor;
import android.location.Location;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

class SuggestionSelectListener implements SearchView.OnSuggestionListener {

	final LocationActivity activity;
	final SearchView searchView;
	final SimpleCursorAdapter adapter;
	final MenuItem menuItem;

	SuggestionSelectListener(LocationActivity activity, SimpleCursorAdapter adapter,
			SearchView searchView, MenuItem menuItem) {
		this.activity = activity;
		this.adapter = adapter;
		this.searchView = searchView;
		this.menuItem = menuItem;
	}

	@Override
	public boolean onSuggestionSelect(int pos) {
		// Returning false leaves selection to the search view's default handling.
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		MatrixCursor cursor = (MatrixCursor) adapter.getItem(position);
		// third column holds "latitude,longitude"
		String[] loc = cursor.getString(2).split(",");

		activity.sharedLocation = new Location("");
		activity.sharedLocation.setLatitude(Double.valueOf(loc[0]));
		activity.sharedLocation.setLongitude(Double.valueOf(loc[1]));

		searchView.onActionViewCollapsed();

		activity.updateMarker();

		menuItem.collapseActionView();

		// True marks the click handled, so the search view skips its own suggestion handling.
		return true;
	}

}
