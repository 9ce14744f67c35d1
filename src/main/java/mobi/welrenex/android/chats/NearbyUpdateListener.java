/*
 * Asks the app's message service to refresh nearby data whenever the nearby update preference
 * changes, without reading the new value, then accepts the change.
 */
package mobi.welrenex.android.chats;

import android.preference.Preference;

import mobi.welrenex.android.App.MyApplication;

class NearbyUpdateListener implements Preference.OnPreferenceChangeListener {
	
  final SettingsFragment fragment;
  
  NearbyUpdateListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue) {
  	
  	MyApplication.messageService.updateNearby(false, true, false);
  	return true ;
  }
}
