/*
 * View holder for one row of the blocked-contacts list. It adds the row's ContactInfo to the
 * inherited chat-list views.
 */
package mobi.welrenex.android.Preference.Settings;

import mobi.welrenex.android.adapters.ChatListViewHolder;

class RowHolder extends ChatListViewHolder {
	ContactInfo info;
	final BlockActivity activity;

	RowHolder(BlockActivity activity) {
		super();
		this.activity = activity;
	}
}
