/*
 * A long press on the map makes the pressed point the shared location. It builds a fresh Location
 * with an empty provider, then redraws through LocationActivity.updateMarker.
 */
package mobi.welrenex.android.Chat;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.model.LatLng;

class MapLongClickListener implements OnMapLongClickListener {

	final LocationActivity activity;

	MapLongClickListener(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		activity.sharedLocation = new Location("");
		activity.sharedLocation.setLatitude(latLng.latitude);
		activity.sharedLocation.setLongitude(latLng.longitude);
		activity.updateMarker();
	}

}
