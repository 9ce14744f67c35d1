/*
 * Handles taps on a row's follow button. The button's tag holds the row position set by
 * UserAdapter.getView, which selects the UserItem. That item's stored following flag and its id,
 * parsed back from text to a Long, go to updateFollowState as a click.
 */
package mobi.welrenex.android.users;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.welrenex.android.R;

class FollowClickListener implements View.OnClickListener {

    final UserAdapter adapter;

    FollowClickListener(UserAdapter ua) {
        adapter = ua;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer)v.getTag();
        UserItem model = (UserItem) adapter.getItem(index);
        adapter.updateFollowState(index, model.following,  (LinearLayout) v,
                (ImageView) v.findViewById(R.id.follow_image), true, Long.valueOf(model.userId));
    }
}
