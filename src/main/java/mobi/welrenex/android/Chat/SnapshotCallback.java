/*
 * Receives the map snapshot and shrinks it so its shorter side equals the chat_image_size
 * dimension. It saves the result as a thumbnail and finishes LocationActivity with RESULT_OK. The
 * result carries "Location" as "lat,lon", "Image" as the thumbnail path and, when a marker exists,
 * "Address" from its title.
 */
package mobi.welrenex.android.Chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;

import mobi.welrenex.android.R;
import mobi.welrenex.android.Chat.media.MediaHelper;

class SnapshotCallback implements SnapshotReadyCallback {

	final LocationActivity activity;

	SnapshotCallback(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSnapshotReady(Bitmap snapshot) {

		int imageSize = (int) activity.getResources().getDimension(
				R.dimen.chat_image_size);

		// Only the shorter side is compared, and only downscaling happens. For example, 1080x1920
		// with imageSize 300 gives ratio 3.6 and a 300x533 bitmap. Square snapshots and those
		// already smaller are kept as they are.
		if (snapshot.getWidth() < snapshot.getHeight()
				&& imageSize < snapshot.getWidth()) {
			float ratio = Float.valueOf(snapshot.getWidth())
					/ Float.valueOf(imageSize);
			snapshot = Bitmap.createScaledBitmap(snapshot, imageSize,
					(int) (snapshot.getHeight() / ratio), true);
		} else if (snapshot.getHeight() < snapshot.getWidth()
				&& imageSize < snapshot.getHeight()) {
			float ratio = Float.valueOf(snapshot.getHeight())
					/ Float.valueOf(imageSize);
			snapshot = Bitmap.createScaledBitmap(snapshot,
					(int) (snapshot.getWidth() / ratio), imageSize, true);
		}

		String path = MediaHelper.buildMediaFilePath(
				"/Welrenex/Media/Thumbnail", "lc", false);

		// Saved at quality 40 to keep the thumbnail small.
		MediaHelper.saveBitmapWithQuality(path, snapshot, 40);

		Intent result = new Intent();
		result.putExtra("Location", activity.sharedLocation.getLatitude() + "," + activity.sharedLocation.getLongitude());
		result.putExtra("Image", path);

		if (activity.marker != null) {
			result.putExtra("Address", activity.marker.getTitle());
		}

		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}

}
