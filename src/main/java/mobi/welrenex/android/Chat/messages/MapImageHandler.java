/*
 * Handles the static map download; the library writes the response body into the given file.
 * onSuccess trims that file and recompresses it in place, then publishes its path to the
 * LocationMessage. onFailure deletes the file and marks the message failed. Either way, any
 * attached listener is told.
 */
package mobi.welrenex.android.Chat.messages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import mobi.welrenex.android.Chat.media.MediaHelper;

import org.apache.http.Header;

class MapImageHandler extends FileAsyncHttpResponseHandler {

    final LocationMessage location;

    MapImageHandler(LocationMessage location, File file) {
        super(file);
        this.location = location;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
        // cut off the extra 20 pixels requested below the map
        Bitmap imageTrim = Bitmap.createBitmap(image, 0, 0,
                image.getWidth(), image.getHeight() - 20);
        // This overwrites the downloaded file at quality 40, so mapImagePath points at the trimmed
        // image.
        MediaHelper.saveBitmapWithQuality(file.getAbsolutePath(), imageTrim, 40);
        location.setMapImagePath(file.getAbsolutePath());

        if (location.listener != null) {
            location.listener.onResult(location.toJson());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        file.delete();
        location.failed = true;
        if (location.listener != null) {
            location.listener.onComplete();
        }
    }
}
