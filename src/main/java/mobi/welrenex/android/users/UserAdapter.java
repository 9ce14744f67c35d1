/*
 * Binds UserItem entries to list rows with an avatar, names, a verified badge, a bio and a follow
 * toggle. getView reuses rows through a UserViewHolder tag and re-tags the follow button with the
 * row position. FollowClickListener reads that tag and calls updateFollowState, which flips the
 * state kept in followingStates, starts a FollowAsyncTask and redraws the button. Later binds of
 * the same position read the flipped state from that map.
 */
package mobi.welrenex.android.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.HashMap;

import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.DefaultAvatar;

class UserAdapter extends ArrayAdapter {

    final UserSearchList list;
    /**
     * Maps row position (Integer) to the follow state set by taps. Positions, not user ids, are
     * the keys, so UserSearchList.search clears this map together with the items.
     */
    HashMap followingStates;

    public UserAdapter(UserSearchList sl, Context context) {
        super(context, R.layout.list_item);
        followingStates = new HashMap();
        list = sl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserItem item = (UserItem) getItem(position);
        UserViewHolder holder;
        View v;
        // The follow button's visibility and click listener are set once, when a row is created; a
        // recycled row keeps them.
        if(convertView == null) {
            holder = new UserViewHolder(list);
            v = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
            holder.nameView = (TextView)v.findViewById(R.id.user_listview_row_text1);
            holder.screenNameView = (TextView)v.findViewById(R.id.user_listview_row_text2);
            holder.avatarView = (ImageView)v.findViewById(R.id.user_listview_row_image);
            holder.verifiedIcon = (ImageView) v.findViewById(R.id.verified_icon);
            holder.followLayout = (LinearLayout) v.findViewById(R.id.follow);
            holder.followImage = (ImageView) v.findViewById(R.id.follow_image);
            holder.bioView = (EmojiconTextView) v.findViewById(R.id.description);
            holder.followLayout.setVisibility(View.VISIBLE);
            holder.followLayout.setOnClickListener(new FollowClickListener(this));

            v.setTag(holder);
        }
        else {
            holder = (UserViewHolder) convertView.getTag();
            v = convertView;
        }

        ((View)holder.avatarView.getParent()).setTag(position);
        holder.followLayout.setTag(position);
        holder.nameView.setText(item.name);
        holder.screenNameView.setText(item.handle);
        Glide.with(getContext())
                .load(item.imageUrl)
                .placeholder(DefaultAvatar.defaultAvatarResId())
                .dontAnimate()
                .into(holder.avatarView);
        // Not a click, so this only draws the state; userId 0L is not used on this path.
        updateFollowState(position, item.following, holder.followLayout, holder.followImage, false, 0L);

        // Both branches are needed because a recycled row keeps the badge visibility of its
        // previous user.
        if(item.verified) {
            holder.verifiedIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.verifiedIcon.setVisibility(View.GONE);
        }

        if(item.description == null || item.description.equals("")) {
            holder.bioView.setVisibility(View.GONE);
        }
        else {
            holder.bioView.setText(item.description);
            holder.bioView.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Example: position 3 arrives with following false. A tap stores 3 → true, sends a follow
     * request for userId and draws the check icon. A later bind of position 3 still passes false,
     * but the map yields true, so the check stays.
     */
    void updateFollowState(int i, boolean following, LinearLayout layout, ImageView image, boolean itemClicked,
                           Long userId) {
        boolean newFollowing;

        // A locally toggled state overrides the one reported by the API
        if(followingStates.containsKey(i)) {
            following = (Boolean) followingStates.get(i);
        }

        if(itemClicked) {
            newFollowing = !following;
            followingStates.put(i, newFollowing);
            // The request runs on an AsyncTask thread; the button is redrawn at once without
            // waiting for the outcome.
            new FollowAsyncTask(this).execute(new FollowAction[]{new FollowAction(this, newFollowing, userId)});
            following = newFollowing;
        }

        if(following) {
            layout.setBackgroundResource(R.drawable.friend_check_background);
            image.setImageResource(R.mipmap.ic_account_check_white_24dp);
        }
        else {
            image.setImageResource(R.mipmap.ic_account_plus_primary_24dp);
            layout.setBackgroundResource(R.drawable.friend_plus_background);
        }
    }
}
