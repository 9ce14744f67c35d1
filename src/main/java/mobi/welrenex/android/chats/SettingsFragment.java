/*
 * Builds the chat settings screen from pref_settings, fills each summary from the app's current
 * settings and attaches listener objects that refresh summaries or act on changes. A stored value
 * becomes a label by taking the entry at the same index in a parallel label array; the listeners
 * reach this through valueToLabelStatic and getSelectedLabels. logout clears stored credentials,
 * optionally the account and local chat data, then restarts MainActivity. onActivityResult
 * receives the wallpaper picked through PreferenceItemClickListener and stores its URI.
 */
package mobi.welrenex.android.chats;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.MainActivity;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.Preference.Settings.SettingsActivity;
import mobi.welrenex.android.Preference.Settings.StatisticsFragment;
import mobi.welrenex.android.R;

public class SettingsFragment extends PreferenceFragment {
	
	/**
	 * Host activity, set in onCreate; the listeners and openPage use it as their context, so it is
	 * null until onCreate has run.
	 */
	Activity act;	
	
	/**
	 * Static bridge that lets the listener classes reach the private valueToLabel of the given
	 * fragment.
	 */
	static String valueToLabelStatic(SettingsFragment fragment, Resources r, int labelsArray, int valuesArray, String val)
	{
		return fragment.valueToLabel(r, labelsArray, valuesArray, val);
	}
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
	  
  super.onCreate(savedInstanceState);
  // The preference hierarchy must be inflated before the findPreference calls below; a key it
  // lacks makes findPreference return null and the following call throw.
  addPreferencesFromResource(R.xml.pref_settings);
  
  	act = getActivity();
	Resources r = getResources();
	
	// Shows the installed versionName in the app info summary; if the package lookup fails the
	// stack trace is printed and the summary stays as defined in XML.
	try {
		Preference appInfoPref = findPreference("uygulama_bilgisi");
		appInfoPref.setSummary(getString(R.string.version) + ": " + act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}	  
		
	findPreference("show_status_bar_icon").setOnPreferenceChangeListener(new StatusBarIconListener(this) );
	findPreference("nearby_update").setOnPreferenceChangeListener(new NearbyUpdateListener(this) );
	
	Preference mobilVeri = findPreference("mobile_data");
	// The summary lists the labels of the currently selected mobile data options from the app
	// settings, joined with commas.
	mobilVeri.setSummary(TextUtils.join(", ", getSelectedLabels(r, R.array.mobil_veri, MyApplication.settings.mobileData)));
	mobilVeri.setOnPreferenceChangeListener(new MobileDataListener(this, r));

	Preference logout = findPreference("oturumu_kapat");
	logout.setOnPreferenceClickListener(new LogoutClickListener(this) );
	// The logout entry's summary shows the signed-in screen name prefixed with "@".
	logout.setSummary("@" + MyApplication.settings.twitterScreenName);

	Preference textSize = findPreference("chat_text_size");
	// Text size is held as a number, so it is turned into a string before being matched against
	// the string values array.
	textSize.setSummary(valueToLabel(r, R.array.yazi_tipi_boyutu, R.array.yazi_tipi_boyutu_deger, String.valueOf(MyApplication.settings.chatTextSize)));
	textSize.setOnPreferenceChangeListener(new TextSizeListener(this, r) );
	
	Preference vibrate = findPreference("vibrate");
	vibrate.setSummary(valueToLabel(r, R.array.titresim, R.array.titresim_deger, MyApplication.settings.vibrate));
	vibrate.setOnPreferenceChangeListener(new VibrateListener(this, r) );
	
	Preference light = findPreference("led_light");
	light.setSummary(valueToLabel(r, R.array.led_renkleri, R.array.led_renkleri_deger, MyApplication.settings.ledLight));
	light.setOnPreferenceChangeListener(new LedListener(this, r) );
	
	
	findPreference("magzada_puan_verin").setOnPreferenceClickListener(new RateAppClickListener(this));
	// These entries share one listener instance
	PreferenceItemClickListener itemClickListener = new PreferenceItemClickListener(this);
	findPreference("block_contacts").setOnPreferenceClickListener(itemClickListener);
	Preference usageStats = findPreference("kullanim_istatistikleri");
	usageStats.setOnPreferenceClickListener(itemClickListener);	
	findPreference("bize_ulasin").setOnPreferenceClickListener(itemClickListener);
	findPreference("sikca_sorulan_sorular").setOnPreferenceClickListener(itemClickListener);
	findPreference("chat_wallpaper").setOnPreferenceClickListener(itemClickListener);
  }
  
  /**
   * Signs the user out. With removeAccount the message service logs out first; the password, jid
   * and Twitter credential keys are then set to null; with cleanDB every roster and chat row is
   * deleted and statistics are reset. Finally the given activity finishes and MainActivity is
   * started from it.
   */
  public static void logout(boolean removeAccount, boolean cleanDB, Activity act, SharedPreferences p) {
	if (removeAccount)
		MyApplication.messageService.logout();
	
	// apply() updates the in-memory preferences at once and writes them to disk in the background,
	// so later reads already see the cleared keys.
	p.edit()
		.putString("pswd", null)
		.putString("jid", null)
		.putString("twitter_oauth_token_secret", null)
		.putString("twitter_oauth_token", null)
		.putString("twitter_profile_configured", null)
		.apply();
	
	if (cleanDB) {
		ContentResolver cr = act.getContentResolver();
        // A null selection deletes every row of each provider.
        cr.delete(RosterProvider.CONTENT_URI, null, null);
        cr.delete(ChatProvider.CONTENT_URI, null, null);
        
        StatisticsFragment.resetStatistics(p, false);
	}
	// finish() only schedules the activity's end, so act can still serve as the context for
	// starting MainActivity on the next line.
	act.finish();
	act.startActivity(new Intent(act, MainActivity.class) );	
	
}
  
  

  
  
	
  /**
   * Opens url inside SettingsActivity, passing url and title as intent extras.
   */
  final void openPage(String url, String title) {
	
	Intent intent = new Intent(act, SettingsActivity.class);
	intent.putExtra("url", url);
	intent.putExtra("title", title);
    startActivity(intent);
  }
  
  /**
   * commit() writes synchronously, so the wallpaper URI is on disk before this returns.
   */
  private void saveChatWallpaper(String bgUri) {
    PreferenceManager.getDefaultSharedPreferences(act)
        .edit()
        .putString("chat_wallpaper", bgUri)
        .commit();
  }
  
  /**
   * Returns the labels for a set of selected values, each a numeric string used directly as an
   * index into labelsArray. A non-numeric string throws NumberFormatException, an out-of-range
   * number throws ArrayIndexOutOfBoundsException, and an empty set gives an empty list.
   */
  final ArrayList getSelectedLabels(Resources r, int labelsArray, Set val)
  {
  	String[] labels = r.getStringArray(labelsArray);
  	ArrayList updateNames = new ArrayList();
  	Iterator it = val.iterator();
  	while (it.hasNext())
  	{
  		int value = Integer.valueOf((String)it.next());
  		updateNames.add(labels[value]);
  	}
  	return updateNames;
  }
  
  /**
   * Looks up val's index in the values array and returns the label at that index, so both arrays
   * must list entries in the same order; for example values {"0","1"} with labels {"Off","On"}
   * maps "1" to "On". A val absent from the values array gives index -1 and throws
   * ArrayIndexOutOfBoundsException.
   */
  private String valueToLabel(Resources r, int labels, int values, String val)
  {
  	String[] labelNames = r.getStringArray(labels);
  	List valueArr = Arrays.asList(r.getStringArray(values));
  	return labelNames[valueArr.indexOf(val)] ;
  }
  
  /**
   * Request 1 returns a picked wallpaper (the preferences' own requests, the tone picker's, start at
   * 100). Only RESULT_OK stores its URI; a cancelled pick keeps the old one.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case 1:
      if (resultCode == Activity.RESULT_OK)
        saveChatWallpaper(data.getData().toString());
      break;
    }
  }
	
}
