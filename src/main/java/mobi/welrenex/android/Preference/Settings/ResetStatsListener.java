/*
 * Positive-button handler of the statistics reset dialog. It zeroes the stored counters, then sets
 * each statistic summary to its zero value and the last-reset summary to the reset time.
 */
package mobi.welrenex.android.Preference.Settings;

import android.content.DialogInterface;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.R;
import mobi.welrenex.android.Over.xmpp.TimeFormat;

class ResetStatsListener implements DialogInterface.OnClickListener {
	final StatisticsFragment fragment;

	ResetStatsListener(final StatisticsFragment statisticsFragment) {
		fragment = statisticsFragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// Passing true makes resetStatistics store the current time as the reset time, not 0.
		StatisticsFragment.resetStatistics(fragment.getPreferenceManager().getSharedPreferences(), true);

		// The summaries are written straight from zeros, not read back from preferences, using the
		// fragment's own formatters.
		fragment.sentMessagesPref.setSummary(fragment.formatMessageCount(0));
		fragment.receivedMessagesPref.setSummary(fragment.formatMessageCount(0));
		fragment.sentMediaPref.setSummary(fragment.formatMediaCount(0, 0));
		fragment.receivedMediaPref.setSummary(fragment.formatMediaCount(0, 0));
		fragment.totalReceivedDataPref.setSummary(fragment.formatBytes(0));
		fragment.totalSentDataPref.setSummary(fragment.formatBytes(0));

		// The time shown is read from MyApplication.settings, not from the value resetStatistics
		// just wrote.
		fragment.lastResetPref.setSummary(fragment.getString(R.string.son_sifirlanma_tarihi) + " "
				+ TimeFormat.formatTime(MyApplication.settings.resetStatisticsTime, true));
	}
}
