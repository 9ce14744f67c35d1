/*
 * Binds each chat-list row from the cursor built by ChatListFragment.loadChats, which holds one
 * row per conversation with its latest message. A new row is inflated once, and its child views
 * are cached in a ChatListViewHolder kept in the row's tag, so recycled rows skip findViewById.
 * Each bind asks the fragment for that jid's unread count and starts a Glide load of the contact's
 * profile image. It also stores jid, alias and screen name on the avatar's parent for
 * AvatarClickListener.
 */
package mobi.welrenex.android.chats;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mobi.welrenex.android.Chat.row.ChatRow;
import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.DefaultAvatar;
import mobi.welrenex.android.Util.ImageEffects;
import mobi.welrenex.android.adapters.ChatListViewHolder;
import mobi.welrenex.android.users.TwitterHelper;

public class ChatListAdapter extends SimpleCursorAdapter {


    /**
     * Owning fragment. It supplies the activity for inflation and Glide, the resources for preview
     * text, and the unread-count query.
     */
    final ChatListFragment chatFragment;

    public ChatListAdapter(ChatListFragment fragment, Context context) {
        // No column-to-view mapping is given because getView binds every view itself. The cursor
        // starts as null and arrives later through changeCursor.
        super(context, R.layout.list_item, null, new String[] {},
                new int[] {});
        this.chatFragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem positions the adapter's cursor on this row before any column below is read.
        Cursor cursor = (Cursor) getItem(position);


        ChatListViewHolder holder;


        // Only a newly inflated row gets press dimming and the avatar listener. Recycled rows keep
        // both, so only their data is rebound.
        if (convertView == null) {
            holder = new ChatListViewHolder();

            LayoutInflater inflater = LayoutInflater.from(chatFragment.activity);
            convertView = inflater.inflate(R.layout.list_item, parent, false);

            holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.verified_icon);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.status);
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_listview_row_image);
            holder.notificationOff = (ImageView) convertView.findViewById(R.id.notification_off);

            holder.subtitle = (TextView) convertView
                    .findViewById(R.id.user_listview_row_text2);
            holder.title = (TextView) convertView
                    .findViewById(R.id.user_listview_row_text1);
            holder.unreadMessage = (TextView) convertView.findViewById(R.id.unread_message);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.online = convertView.findViewById(R.id.online);
            holder.verifiedIcon.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            ImageEffects.addPressDimming(holder.avatar);
            holder.avatar.setOnClickListener(new AvatarClickListener(this));

            convertView.setTag(holder);
        } else {
            holder = (ChatListViewHolder) convertView.getTag();
        }


        boolean fromMe = cursor.getInt(cursor
                .getColumnIndex("from_me")) == 1;

        int muted = cursor.getInt(cursor
                .getColumnIndex("mute"));

        boolean notificationOff = muted == 1;

        int read = cursor.getInt(cursor
                .getColumnIndex("read"));

        String jid = cursor.getString(cursor
                .getColumnIndex("jid"));

        long relativeDate = cursor.getLong(cursor
                .getColumnIndex("date"));

        // msg_type is read as text and parsed to an int, which getPreviewText uses to choose a
        // placeholder for media messages.
        int msgType = Integer.valueOf(cursor.getString(cursor.getColumnIndex("msg_type")));

        String message = cursor.getString(cursor.getColumnIndex("message"));


        String alias = cursor.getString(cursor.getColumnIndex("alias"));
        String screen_name = cursor
                .getString(cursor
                        .getColumnIndex("screen_name"));

        holder.subtitle.setText(ChatListFragment.getPreviewText(message, msgType, chatFragment.getResources()));



        ChatRow.setStatusIcon(read, fromMe, holder.statusIcon);

        // The date is shown relative to now with a one-day minimum resolution, so spans shorter
        // than a day are not counted in minutes or hours.
        holder.date
                .setText(DateUtils.getRelativeTimeSpanString(
                        relativeDate,
                        System.currentTimeMillis(),
                        DateUtils.DAY_IN_MILLIS));

        holder.title.setText(alias);

        holder.notificationOff.setVisibility(notificationOff ? View.VISIBLE : View.GONE);

        // the avatar click listener reads jid, alias and screen name from the parent's tag
        ((View) holder.avatar.getParent()).setTag(new String[]{jid, alias, screen_name});

        // For an incoming last message, the arrow replaces the icon that ChatRow.setStatusIcon
        // chose, so read state is only shown for messages the user sent.
        if (!fromMe) {
            holder.statusIcon.setImageResource(R.mipmap.ic_keyboard_arrow_right_grey600_18dp);

        }
        // This runs one provider query per bound row. A count of 0 shows the date in a normal
        // preview; any other count replaces the date and bolds the preview.
        Integer count = chatFragment.getUnreadCount(jid);
        if (count == 0) {
            holder.unreadMessage.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            holder.subtitle.setTypeface(Typeface.DEFAULT);
        } else {
            holder.unreadMessage.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.GONE);
            holder.unreadMessage.setText(""+count);
            holder.subtitle.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // Any exception from building the image URL or starting the Glide load is only logged, and
        // the row is still returned.
        try {
            String url = TwitterHelper.profileImageUrl(screen_name, "bigger");
            Glide.with(chatFragment.activity).load(url).dontAnimate()
            .placeholder(DefaultAvatar.defaultAvatarResId()).into(holder.avatar);

        } catch (Exception e) {
            Log.e(chatFragment.TAG,e+"");
        }
        return convertView;
    }


}
