package mobi.welrenex.android.chats;

import android.content.Intent;
import android.preference.Preference;

import mobi.welrenex.android.Preference.Settings.BlockActivity;
import mobi.welrenex.android.Preference.Settings.ContactUsPreference;
import mobi.welrenex.android.Preference.Settings.StatisticsPreference;
import mobi.welrenex.android.R;

class PreferenceItemClickListener implements Preference.OnPreferenceClickListener {
	
  final SettingsFragment fragment;
  
  PreferenceItemClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Chooses the target screen by preference key. The FAQ entry opens a page in SettingsActivity
   * and returns early because it builds no intent.
   */
  public boolean onPreferenceClick(Preference preference) {
  	
  	Intent intent = null;
  	switch (preference.getKey())
  	{
  		case "bize_ulasin":
  		{
  			intent = new Intent(fragment.act, ContactUsPreference.class);
  			break;
  		}
  		case "block_contacts":
  		{
  			intent = new Intent(fragment.act, BlockActivity.class);
  			break;
  		}
  		case "kullanim_istatistikleri":
  		{
  			intent = new Intent(fragment.act, StatisticsPreference.class);
  			break;
  		}
  		
  		case "sikca_sorulan_sorular":
  		{
  			
  			
  			fragment.openPage("http://support.example/FAQ/", fragment.getString(R.string.sikca_sorulan_sorular));
  			return false;
  			
  		}
  		
  	}
  	fragment.startActivity(intent);
  	
  	// Returning false leaves the click unconsumed, so the preference's default handling also runs.
  	return false ;
  }
}
