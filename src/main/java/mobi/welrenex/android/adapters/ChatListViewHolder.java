package mobi.welrenex.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one list_item row, kept in the row's tag. Shared by the chat list, the user lists
 * (UserViewHolder) and the block list (RowHolder).
 */
public class ChatListViewHolder {
    public ImageView verifiedIcon;
    public ImageView statusIcon;
    public ImageView avatar;
    public ImageView notificationOff;

    public TextView title;
    public TextView subtitle;
    public TextView unreadMessage;
    public TextView date;

    public View online;

    // The user lists name the same row views (user_listview_row_text1, _text2, _image) this way.
    public TextView nameView;
    public TextView screenNameView;
    public ImageView avatarView;

    public ChatListViewHolder() {
    }
}
