/*
 * Shows usage statistics as summaries of the pref_statistic preferences. The values are read from
 * MyApplication.settings: sent and received message counts, media counts with their sizes, total
 * data in each direction, and the last reset time. Clicking the last-reset preference opens a
 * confirmation dialog built once in onCreate. Its OK button runs ResetStatsListener, which uses
 * resetStatistics plus this fragment's formatters and preference fields to zero the display.
 */
package mobi.welrenex.android.Preference.Settings;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.R;
import mobi.welrenex.android.Over.xmpp.TimeFormat;

public class StatisticsFragment extends PreferenceFragment {
	/**
	 * These fields are package-visible so ResetStatsListener can update the summaries after a
	 * reset.
	 */
	Preference sentMessagesPref, receivedMessagesPref, sentMediaPref, receivedMediaPref, totalReceivedDataPref,
			totalSentDataPref, lastResetPref;
	/**
	 * Built once in onCreate and reused by StatsDialogOpener on every click.
	 */
	AlertDialog resetDialog;
	/**
	 * Index i names the unit for 1024 to the power i, from bytes up to exabytes.
	 */
	private final String[] units = new String[] { "Byte", "KB", "MB", "GB", "TB", "PB", "EB" };

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_statistic);

		sentMessagesPref = this.findPreference("gonderilen_mesaj_sayisi");
		sentMessagesPref.setSummary(formatMessageCount(MyApplication.settings.sentMessageCount));

		receivedMessagesPref = this.findPreference("alinan_mesaj_sayisi");
		receivedMessagesPref.setSummary(formatMessageCount(MyApplication.settings.comingMessageCount));

		sentMediaPref = this.findPreference("gonderilen_medya_sayisi");
		sentMediaPref.setSummary(formatMediaCount(MyApplication.settings.sentMediaCount,
				MyApplication.settings.totalSentMediaSize));

		receivedMediaPref = this.findPreference("alinan_medya_sayisi");
		receivedMediaPref.setSummary(formatMediaCount(MyApplication.settings.comingMediaCount,
				MyApplication.settings.totalComingMediaSize));

		totalReceivedDataPref = this.findPreference("toplam_alinan_veri");
		totalReceivedDataPref.setSummary(formatBytes(MyApplication.settings.totalComingDataSize));

		totalSentDataPref = this.findPreference("toplam_gonderilen_veri");
		totalSentDataPref.setSummary(formatBytes(MyApplication.settings.totalSentDataSize));

		lastResetPref = this.findPreference("istatistikleri_sifirla");
		// A stored reset time of 0, which resetStatistics writes when called with false, is shown
		// as never instead of a date.
		lastResetPref.setSummary(getString(R.string.son_sifirlanma_tarihi)
				+ " "
				+ (MyApplication.settings.resetStatisticsTime == 0 ? getString(R.string.never) : TimeFormat.formatTime(
						MyApplication.settings.resetStatisticsTime, true)));

		lastResetPref.setOnPreferenceClickListener(new StatsDialogOpener(this));

		// The dialog is built after the click listener is registered. This works because the
		// listener only reads it when a click happens.
		resetDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.kullanim_istatistikleri))
				.setMessage(getString(R.string.kullanim_istatistigini_sifirlamak_istediginizden_emin_misiniz))
				.setPositiveButton(android.R.string.ok, new ResetStatsListener(this))
				.setNegativeButton(android.R.string.cancel, new DismissListener(this)).create();
	}

	String formatMessageCount(final int count) {
		return String.valueOf(count) + " " + getString(R.string.mesaj);
	}

	/**
	 * The int size is widened to long for formatBytes.
	 */
	String formatMediaCount(final int count, final int size) {
		return String.valueOf(count) + " " + getString(R.string.dosya) + " / " + formatBytes(size);
	}

	/**
	 * Tries units from largest to smallest and picks the first power of 1024 that bytes strictly
	 * exceeds. For example, 1536 passes 1024, so the result is "1.5 KB". Exactly 1024 passes
	 * nothing and falls through to "1024 Byte".
	 */
	String formatBytes(long bytes) {
		for (int i = units.length - 1; i > 0; i--) {
			double limit = Math.pow(1024, i);
			if (bytes > limit) {
				return String.format("%3.1f %s", bytes / limit, units[i]);
			}
		}
		// Reached for values up to 1024, including 0 and negatives, and printed as a whole number
		// of bytes.
		return Long.toString(bytes) + " " + units[0];
	}

	static public void resetStatistics(final SharedPreferences sp, boolean sendBroadcast) {
		// With sendBroadcast true the current time is stored. Otherwise 0 is stored, which
		// onCreate shows as never.
		long resetTime = sendBroadcast ? System.currentTimeMillis() : 0;
		// All counters and sizes are written as ints and the reset time as a long. commit writes
		// synchronously before the method returns.
		sp.edit().putInt("sent_message_count", 0).putInt("coming_message_count", 0).putInt("sent_media_count", 0)
				.putInt("coming_media_count", 0).putInt("total_coming_media_size", 0)
				.putInt("total_sent_media_size", 0).putInt("total_coming_data_size", 0)
				.putInt("total_sent_data_size", 0).putLong("reset_statictics_last_time", resetTime).commit();
	}
}
