package mobi.welrenex.android;

import android.graphics.Typeface;
import android.view.View;

class PhotoActionListener implements View.OnClickListener {
    final PhotoActivity activity;

    PhotoActionListener(PhotoActivity photoActivity) {
        activity = photoActivity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.retweet_layout) {
            // A bold label marks the action as already on, so bold switches it off and plain
            // switches it on. The check compares by reference with DEFAULT_BOLD, and share does
            // nothing.
            if (activity.retweetText.getTypeface() == Typeface.DEFAULT_BOLD) {
                activity.updateAction(activity.retweetText, false);
            } else {
                activity.updateAction(activity.retweetText, true);
            }
        } else if (view.getId() == R.id.favorite_layout) {
            if (activity.favoriteText.getTypeface() == Typeface.DEFAULT_BOLD) {
                activity.updateAction(activity.favoriteText, false);
            } else {
                activity.updateAction(activity.favoriteText, true);
            }
        } else if (view.getId() == R.id.share_layout) {

        }
    }
}
