/*
 * Debounces location search typing. Each change records the text in LocationActivity.searchQuery
 * and schedules a DelayedCursorRefresh, which swaps the adapter's cursor only if that text is
 * still current. Submitting picks the first suggestion.
 */
package mobi.welrenex.android.Chat;

import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnSuggestionListener;

class SearchQueryHandler implements SearchQueryCallback {

	final LocationActivity activity;
	final SimpleCursorAdapter adapter;
	final Handler handler;
	final OnSuggestionListener listener;
	final SearchView searchView;

	SearchQueryHandler(
			LocationActivity activity,
			SimpleCursorAdapter adapter,
			Handler handler,
			OnSuggestionListener listener,
			SearchView searchView) {
		this.activity = activity;
		this.adapter = adapter;
		this.handler = handler;
		this.listener = listener;
		this.searchView = searchView;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		activity.searchQuery = newText;
		// Delay of 1000 ms: typing "ab" quickly posts two refreshes, and only the one for "ab"
		// still matches searchQuery when it runs.
		handler.postDelayed(new DelayedCursorRefresh(this, newText), 1000);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// With no suggestions loaded, submitting does nothing.
		if (adapter.getCount() != 0) {
			listener.onSuggestionClick(0);
		}

		return true;
	}

	@Override
	public void setQuery(String query) {
		// false sets the text without submitting it.
		searchView.setQuery(query, false);
	}
}
