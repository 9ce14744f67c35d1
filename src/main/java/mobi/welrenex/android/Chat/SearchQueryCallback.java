/*
 * A query-text listener that can also set the search view's text.
 */
package mobi.welrenex.android.Chat;

import android.support.v7.widget.SearchView.OnQueryTextListener;

public interface SearchQueryCallback extends OnQueryTextListener {
	void setQuery(String query);
}
