/*
 * Opens the system location source settings and sets LocationActivity.awaitingLocationSettings, so
 * LocationTimeoutTask will call requestLocation again if no location has arrived by the time it
 * runs.
 */
package mobi.welrenex.android.Chat;

import android.content.DialogInterface;
import android.content.Intent;

class EnableLocationClickListener implements DialogInterface.OnClickListener {
	
	final LocationActivity activity;	

	EnableLocationClickListener(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(gpsOptionsIntent);
		LocationActivity.awaitingLocationSettings = true;
	}
}
