/*
 * Caches a row's looked-up child views, so TweetAdapter can rebind a recycled row without new
 * findViewById calls; status holds the tweet bound last.
 */
package mobi.welrenex.android.profile;

import android.widget.ImageView;
import android.widget.TextView;

import twitter4j.Status;

class TweetViewHolder  {
    TextView nameView;
    TextView screenNameView;
    TextView textView;
    TextView retweetView;
    TextView favoriteView;
    TextView timeView;

    ImageView avatar;
    Status status;

    final TweetListFragment listFragment;

    TweetViewHolder(TweetListFragment fr) {
        listFragment = fr;
    }
}
