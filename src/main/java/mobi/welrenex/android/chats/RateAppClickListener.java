package mobi.welrenex.android.chats;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class RateAppClickListener implements Preference.OnPreferenceClickListener {
	
  final SettingsFragment fragment;
  
  RateAppClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Opens this app's page in the store app, or in the browser when no store app is installed.
   */
  public boolean onPreferenceClick(Preference preference) {
  	String packageName = fragment.act.getPackageName();
  	try {
  		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
  	} catch (ActivityNotFoundException e) {
  		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
  	}
  	return true ;
  }
}
