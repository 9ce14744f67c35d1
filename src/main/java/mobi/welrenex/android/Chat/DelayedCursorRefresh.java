package mobi.welrenex.android.Chat;

/**
 * Delayed suggestion refresh posted by SearchQueryHandler. changeCursor also closes the previous
 * cursor.
 */
class DelayedCursorRefresh implements Runnable {

	final SearchQueryHandler owner;
	final String query;

	DelayedCursorRefresh(
			SearchQueryHandler searchQueryHandler,
			String newText) {
		owner = searchQueryHandler;
		query = newText;
	}

	@Override
	public void run() {
		// only refresh if the query has not changed in the meantime
		if (query.equals(owner.activity.searchQuery)) {
			owner.adapter.changeCursor(owner.activity
					.searchLocations(query));
		}
	}
}
