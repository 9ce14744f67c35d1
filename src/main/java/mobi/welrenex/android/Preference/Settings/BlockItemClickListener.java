/*
 * Opens a confirmation dialog, titled with the contact's alias, when a blocked contact is tapped.
 * Accepting hands that row's holder to UnblockClickListener.
 */
package mobi.welrenex.android.Preference.Settings;

import android.view.View;
import android.widget.AdapterView;

import com.gc.materialdesign.widgets.Dialog;

import mobi.welrenex.android.R;

class BlockItemClickListener implements AdapterView.OnItemClickListener {
	final BlockActivity activity;

	BlockItemClickListener(BlockActivity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The tag is the RowHolder set by BlockAdapter.getView, whose info holds the tapped row's
		// contact.
		RowHolder holder = (RowHolder) view.getTag();
		Dialog unblockDialog = new Dialog(activity, holder.info.alias,
				activity.getString(R.string.kisi_engeli_kaldir_settings));
		unblockDialog.setOnAcceptButtonClickListener(new UnblockClickListener(this, holder));
		unblockDialog.show();

	}
}
