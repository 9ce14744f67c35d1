/*
 * Negative-button handler of the statistics reset dialog. It only closes the dialog and leaves the
 * stored statistics as they are.
 */
package mobi.welrenex.android.Preference.Settings;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final StatisticsFragment fragment;

	DismissListener(final StatisticsFragment statisticsFragment) {
		fragment = statisticsFragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
