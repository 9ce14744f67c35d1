/*
 * Sets the vibration preference's summary to the label matching the newly chosen value, found
 * through SettingsFragment's value-to-label lookup.
 */
package mobi.welrenex.android.chats;

import android.content.res.Resources;
import android.preference.Preference;

import mobi.welrenex.android.R;

class VibrateListener implements Preference.OnPreferenceChangeListener {
	
  final SettingsFragment fragment;
  final Resources resources;
  
  VibrateListener(SettingsFragment fragment, Resources r) {
    this.fragment = fragment;
    this.resources = r;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue) {
  	
  	preference.setSummary(SettingsFragment.valueToLabelStatic(fragment, resources, R.array.titresim, R.array.titresim_deger, newValue.toString()));
  	
  	// Returning true accepts the change so the preference stores the value.
  	return true ;
  }
}
