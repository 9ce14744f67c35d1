/*
 * Row views for UserAdapter. nameView, screenNameView, avatarView and verifiedIcon come from
 * ChatListViewHolder; this class adds the follow button, its icon and the bio.
 */
package mobi.welrenex.android.users;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.EmojiconTextView;

import mobi.welrenex.android.adapters.ChatListViewHolder;

class UserViewHolder extends ChatListViewHolder {

    LinearLayout followLayout;
    ImageView followImage;
    EmojiconTextView bioView;
    final UserSearchList list;

    UserViewHolder(UserSearchList sl) {
        list = sl;
    }
}
