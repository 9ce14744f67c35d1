/*
 * Rewrites the mobile data preference's summary as a comma-separated list of the labels for the
 * newly selected options.
 */
package mobi.welrenex.android.chats;

import android.content.res.Resources;
import android.preference.Preference;
import android.text.TextUtils;

import java.util.HashSet;

import mobi.welrenex.android.R;

class MobileDataListener implements Preference.OnPreferenceChangeListener {
	
  final SettingsFragment fragment;
  final Resources resources;
  
  MobileDataListener(SettingsFragment fragment, Resources r) {
    this.fragment = fragment;
    this.resources = r;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue) {
  	
  	// The new value is cast to HashSet, and each element must be a numeric string indexing
  	// mobil_veri; for example {"0","2"} yields labels[0] and labels[2] in the set's iteration
  	// order.
  	preference.setSummary(TextUtils.join(", ", fragment.getSelectedLabels(resources, R.array.mobil_veri, (HashSet) newValue)));
  	return true ;
  }
}
