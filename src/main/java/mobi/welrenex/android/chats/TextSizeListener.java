/*
 * Refreshes the chat text size preference's summary by turning the new value into a string and
 * mapping it to its label in the text size arrays.
 */
package mobi.welrenex.android.chats;

import android.content.res.Resources;
import android.preference.Preference;

import mobi.welrenex.android.R;

class TextSizeListener implements Preference.OnPreferenceChangeListener {
	
  final SettingsFragment fragment;
  final Resources resources;
  
  TextSizeListener(SettingsFragment fragment, Resources r) {
    this.fragment = fragment;
    this.resources = r;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue) {
  	
  	
  	preference.setSummary(SettingsFragment.valueToLabelStatic(fragment, resources, R.array.yazi_tipi_boyutu, R.array.yazi_tipi_boyutu_deger, newValue.toString()));
  	
  	// Returning true lets the preference store the new value.
  	return true ;
  }
}
