/*
 * On a row tap, takes the tapped UserItem and the row's UserViewHolder and opens a ProfilePopup
 * for that user. It passes the id prefixed with "0", the name, the screen name, BIGGER_SIZE and
 * the row's avatar view.
 */
package mobi.welrenex.android.users;

import android.view.View;
import android.widget.AdapterView;

import mobi.welrenex.android.Util.ProfilePopup;

class UserItemClickListener implements AdapterView.OnItemClickListener {

    final UserSearchList list;

    UserItemClickListener(UserSearchList sl) {
        list = sl;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserItem item = (UserItem) list.adapter.getItem(position);
        UserViewHolder holder = (UserViewHolder) view.getTag();
        ProfilePopup.create(list.activity,
                "0" + item.userId,
                item.name,
                item.screenName,
                ProfilePopup.BIGGER_SIZE,
                holder.avatarView
        ).show();
    }
}
