package mobi.welrenex.android.chats;

import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;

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
   * and the wallpaper entry starts the image picker; both return early because they build no
   * intent.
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
  		
  		case "chat_wallpaper":
  		{
  			// The picked image comes back to SettingsFragment.onActivityResult as request 1.
  			fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
  			return false;
  		}
  		
  	}
  	fragment.startActivity(intent);
  	
  	// Returning false leaves the click unconsumed, so the preference's default handling also runs.
  	return false ;
  }
}
