/*
 * Shows or hides the message service's status bar icon to match the new boolean value of the icon
 * preference, then accepts the change.
 */
package mobi.welrenex.android.chats;

import android.preference.Preference;

import mobi.welrenex.android.App.MyApplication;

class StatusBarIconListener implements Preference.OnPreferenceChangeListener {
	
  final SettingsFragment fragment;
  
  StatusBarIconListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue) {
  	
  	
  	// Unboxing throws NullPointerException for a null value and ClassCastException for a
  	// non-Boolean one.
  	if ((boolean) newValue == true)
  	{  
  		MyApplication.messageService.showStatusBarIcon();
  		
  	}
  	else if ((boolean) newValue == false)
  	{
  		MyApplication.messageService.hideStatusBarIcon();
  		
  	}
  	
  	return true ;
  }
}
