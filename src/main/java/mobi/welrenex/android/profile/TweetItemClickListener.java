/*
 * Item-click listener that TweetListFragment attaches to its list view; it holds the fragment it
 * was built for.
 */
package mobi.welrenex.android.profile;

import android.view.View;
import android.widget.AdapterView;

class TweetItemClickListener implements AdapterView.OnItemClickListener {

    final TweetListFragment listFragment;

    TweetItemClickListener(TweetListFragment fr) {
        listFragment = fr;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
