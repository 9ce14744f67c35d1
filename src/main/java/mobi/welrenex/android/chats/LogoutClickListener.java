/*
 * Asks the user to confirm logging out when the logout preference is tapped, by showing an alert
 * dialog whose OK button runs LogoutConfirmListener and whose cancel button runs
 * CancelClickListener.
 */
package mobi.welrenex.android.chats;

import android.app.AlertDialog;
import android.preference.Preference;

import mobi.welrenex.android.R;

class LogoutClickListener implements Preference.OnPreferenceClickListener {
	
  final SettingsFragment fragment;
  
  LogoutClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  public boolean onPreferenceClick(Preference preference) {
  	
  	new AlertDialog.Builder(fragment.act)
  	.setTitle(fragment.getString(R.string.oturumu_kapat))
  	.setMessage(fragment.getString(R.string.oturmu_kapat_mesaj))
  	.setPositiveButton(android.R.string.ok, new LogoutConfirmListener(this))
  	.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
  	
  	.create().show();
  	
  	// Returning true reports the click as handled.
  	return true ;
  
  }
}
