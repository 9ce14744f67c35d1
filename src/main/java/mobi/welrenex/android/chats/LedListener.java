/*
 * Keeps the LED colour preference's summary in step with its newly chosen value by mapping that
 * value to its display label through SettingsFragment.
 */
package mobi.welrenex.android.chats;

import android.content.res.Resources;
import android.preference.Preference;

import mobi.welrenex.android.R;

class LedListener implements Preference.OnPreferenceChangeListener {
	
  final SettingsFragment fragment;
  final Resources resources;
  
  LedListener(SettingsFragment fragment, Resources r) {
    this.fragment = fragment;
    this.resources = r;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue) {
  	preference.setSummary(SettingsFragment.valueToLabelStatic(fragment, resources, R.array.led_renkleri, R.array.led_renkleri_deger, newValue.toString()));
  	// Returning true lets the preference store the new value after the summary is updated.
  	return true ;
  }
}
