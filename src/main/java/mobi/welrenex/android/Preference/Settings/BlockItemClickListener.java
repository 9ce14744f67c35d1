package mobi.welrenex.android.Preference.Settings;

import android.view.View;
import android.widget.AdapterView;

import com.gc.materialdesign.b.a_2;

import mobi.welrenex.android.R;

class BlockItemClickListener implements AdapterView.OnItemClickListener {
	final BlockActivity activity;

	BlockItemClickListener(BlockActivity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The tag was set in BlockAdapter.getView and holds the tapped row's current contact.
		RowHolder holder = (RowHolder) view.getTag();
		a_2 unblockDialog = new a_2(activity, holder.info.alias,
				activity.getString(R.string.kisi_engeli_kaldir_settings));
		// The listener gets this row's holder to know which contact to unblock.
		unblockDialog.a(new UnblockClickListener(this, holder));
		unblockDialog.show();

	}
}
