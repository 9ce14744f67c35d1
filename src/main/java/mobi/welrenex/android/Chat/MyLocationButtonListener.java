/*
 * With a known fix, the my-location button makes that fix the shared location and redraws the
 * marker; otherwise it shows a short toast. Returning false keeps the map's default button
 * behavior.
 */
package mobi.welrenex.android.Chat;

import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;

import mobi.welrenex.android.R;

class MyLocationButtonListener implements OnMyLocationButtonClickListener {

	final LocationActivity activity;

	MyLocationButtonListener(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMyLocationButtonClick() {
		if (activity.myLocation != null) {
			activity.sharedLocation = activity.myLocation;
			activity.updateMarker();
		} else {
			Toast.makeText(activity, R.string.konum_araniyor,
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

}
