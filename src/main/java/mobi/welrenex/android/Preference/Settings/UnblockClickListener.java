/*
 * Accept handler of the unblock dialog. It calls ChatActivity.setBlocked with the tapped row's jid
 * and 0, using the activity's content resolver.
 */
package mobi.welrenex.android.Preference.Settings;

import android.view.View;

import mobi.welrenex.android.ChatActivity;

class UnblockClickListener implements View.OnClickListener {
	final BlockItemClickListener parent;
	final RowHolder entry;

	UnblockClickListener(BlockItemClickListener b, RowHolder holder) {
		parent = b;
		entry = holder;
	}

	@Override
	public void onClick(View v) {
		ChatActivity.setBlocked(parent.activity.getContentResolver(), entry.info.jid, 0);
	}
}
