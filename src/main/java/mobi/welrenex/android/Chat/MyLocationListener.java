package mobi.welrenex.android.Chat;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;

class MyLocationListener implements OnMyLocationChangeListener {

	final LocationActivity activity;
	boolean awaitingFirstFix;

	MyLocationListener(
			LocationActivity locationActivity) {
		activity = locationActivity;
		awaitingFirstFix = true;
	}

	@Override
	public void onMyLocationChange(Location location) {

		// Only the first fix after the map is ready moves the marker, and only if none is placed
		// yet. Later fixes just update myLocation.
		if (activity.mapReady && activity.marker == null && awaitingFirstFix) {
			awaitingFirstFix = false;
			activity.sharedLocation = location;
			activity.updateMarker();
		}

		activity.myLocation = location;
	}

}
