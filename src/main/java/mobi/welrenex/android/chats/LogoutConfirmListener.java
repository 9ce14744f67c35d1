package mobi.welrenex.android.chats;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	
  final LogoutClickListener l;
  
  LogoutConfirmListener(LogoutClickListener l) {
    this.l = l;
  }
  /**
   * Full logout: removes the account, wipes roster, chats and statistics, then restarts the app.
   */
  public void onClick(DialogInterface dialog, int which) {
		SettingsFragment.logout(true, true, l.fragment.act,  l.fragment.getPreferenceManager().getSharedPreferences());
	
  		
  }
}
