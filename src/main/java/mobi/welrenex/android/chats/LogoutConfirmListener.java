/*
 * On confirmation, logs out with account removal and database cleanup, passing the fragment's
 * activity and its preference manager's shared preferences to SettingsFragment.logout.
 */
package mobi.welrenex.android.chats;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	
  final LogoutClickListener parent;
  
  LogoutConfirmListener(LogoutClickListener parent) {
    this.parent = parent;
  }
  public void onClick(DialogInterface dialog, int which) {
		SettingsFragment.logout(true, true, parent.fragment.act,  parent.fragment.getPreferenceManager().getSharedPreferences());
	
  		
  }
}
