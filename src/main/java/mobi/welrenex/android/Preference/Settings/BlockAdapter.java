/*
 * Binds each blocked-contact row to a list_item view. The alias becomes the title, "@" plus the
 * screen name the subtitle, and the avatar is loaded by Glide from the profile image URL. Views
 * are recycled through a RowHolder stored as the view's tag. The holder also carries the row's jid
 * and alias for the click listener.
 */
package mobi.welrenex.android.Preference.Settings;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.DefaultAvatar;
import mobi.welrenex.android.users.TwitterHelper;

class BlockAdapter extends SimpleCursorAdapter {

	final BlockActivity activity;

	public BlockAdapter(BlockActivity a, Context context, Cursor cursor) {
		// The from and to arrays are empty because getView binds every column itself.
		super(context, R.layout.list_item, cursor, new String[] {}, new int[] {});
		activity = a;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		RowHolder holder = null;
		// getItem returns the adapter's cursor already moved to this position.
		final Cursor cursor = (Cursor) this.getItem(position);
		if (convertView == null) {
			holder = new RowHolder(activity);
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.user_listview_row_text1);
			holder.subtitle = (TextView) convertView.findViewById(R.id.user_listview_row_text2);
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_listview_row_image);
			// The verified icon is hidden only when the row is inflated, and recycled rows keep it
			// hidden.
			convertView.findViewById(R.id.verified_icon).setVisibility(View.GONE);
			holder.info = new ContactInfo(activity);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		String screenName = cursor.getString(cursor.getColumnIndex("screen_name"));

		// The holder's info is overwritten on every bind, so a recycled row always carries the jid
		// and alias of the contact it currently shows.
		holder.info.alias = cursor.getString(cursor.getColumnIndex("alias"));
		holder.info.jid = cursor.getString(cursor.getColumnIndex("jid"));

		holder.title.setText(holder.info.alias);
		holder.subtitle.setText("@" + screenName);

		// The placeholder avatar shows until the image arrives. A new load into the same recycled
		// ImageView replaces the earlier request.
		Glide.with(activity).load(TwitterHelper.profileImageUrl(screenName, "bigger")).dontAnimate()
				.placeholder(DefaultAvatar.defaultAvatarResId()).into(holder.avatar);
		return convertView;
	}
}
