/*
 * Shows the fragment's reset confirmation dialog when the last-reset preference is clicked, unless
 * it is already visible.
 */
package mobi.welrenex.android.Preference.Settings;

import android.preference.Preference;

class StatsDialogOpener implements Preference.OnPreferenceClickListener {
	final StatisticsFragment fragment;

	StatsDialogOpener(final StatisticsFragment statisticsFragment) {
		fragment = statisticsFragment;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		if (!fragment.resetDialog.isShowing())
			fragment.resetDialog.show();
		// Returning false leaves the click unconsumed, so the preference's default handling still
		// runs.
		return false;
	}
}
