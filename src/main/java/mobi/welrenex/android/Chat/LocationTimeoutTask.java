/*
 * Calls LocationActivity.requestLocation once after the settings prompt was answered, but only if
 * no location is known and the activity is not finishing. It then clears the flag and swallows any
 * exception.
 */
package mobi.welrenex.android.Chat;

class LocationTimeoutTask implements Runnable {

	final LocationActivity activity;

	LocationTimeoutTask(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		try {
			
			if( LocationActivity.awaitingLocationSettings && activity.myLocation == null && !activity.isFinishing() ){
				
				activity.requestLocation();
				LocationActivity.awaitingLocationSettings = false;
				
			}
		} catch (Exception e) {

		}
	}

}
