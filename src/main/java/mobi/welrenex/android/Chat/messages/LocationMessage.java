/*
 * Holds a shared location's "lat,lng" coordinates, its address and the path of a local map
 * snapshot, and converts them to and from JSON. loadMapImage requests a static map image over
 * HTTP. MapImageHandler saves that image, then sets mapImagePath or the failed flag and notifies
 * the listener. attachListener covers a listener that arrives after the download by replaying the
 * finished result or failure immediately.
 */
package mobi.welrenex.android.Chat.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.net.URLEncoder;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Chat.LocationActivity;
import mobi.welrenex.android.Chat.media.MediaCallback;
import mobi.welrenex.android.Chat.media.MediaHelper;
import mobi.welrenex.android.Chat.media.MediaPathJson;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMessage {

    String coordinates = "";
    String mapImagePath = "";
    String address = "";

    /**
     * Both fields are written from MapImageHandler in this package. attachListener reads them to
     * decide what to replay.
     */
    MediaCallback listener = null;
    boolean failed = false;

    public LocationMessage setCoordinates(String coordinates) {
        this.coordinates = coordinates;
        return this;
    }

    public LocationMessage setMapImagePath(String path) {
        this.mapImagePath = path;
        return this;
    }

    public LocationMessage setAddress(String address) {
        // A null address (no geocoder result) is kept as "", because JSONObject.put drops a key
        // whose value is null and fromJson would then stop before the coordinates.
        this.address = address == null ? "" : address;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public String getMapImagePath() {
        return mapImagePath;
    }

    public String toJson() {
        String json = null;
        try {
            json = new JSONObject()
                    .put(MediaPathJson.positionCoordinateKey, getCoordinates())
                    .put(MediaPathJson.localPathKey, getMapImagePath())
                    .put(MediaPathJson.addressKey, getAddress())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static LocationMessage fromJson(String json) {
        LocationMessage message = new LocationMessage();
        try {
            JSONObject data = new JSONObject(json);
            // The fields are restored exactly as stored. No listener is set and no download is
            // started.
            message
                    .setMapImagePath(data.getString(MediaPathJson.localPathKey))
                    .setAddress(data.getString(MediaPathJson.addressKey))
                    .setCoordinates(data.getString(MediaPathJson.positionCoordinateKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public void openLocationActivity(Context context) {
        String[] coordinates = getCoordinates().split(",");

        if (!"".equals(getCoordinates()) && getCoordinates() != null) {
            Intent intent = new Intent(context, LocationActivity.class);
            // Coordinates are expected as "lat,lng". For example, "52.52,13.40" sends Latitude
            // "52.52" and Longitude "13.40" as string extras.
            intent.putExtra("Latitude", coordinates[0]);
            intent.putExtra("Longitude", coordinates[1]);
            context.startActivity(intent);
        }
    }

    public LocationMessage loadMapImage() {
        // threads without a looper hand the request over to the main thread
        if (Looper.myLooper() == null) {
            // The async HTTP handler delivers its callbacks through the starting thread's looper.
            // Posting here reruns this method on the main thread, where the else branch runs.
            new Handler(Looper.getMainLooper()).post(new LocationLoader(this));
        } else {
            // Width is chatImageSize and height is 20 more. For example, 200 gives "200x220". The
            // extra strip is cut off again in MapImageHandler.onSuccess.
            String size = MyApplication.settings.chatImageSize + "x" + (MyApplication.settings.chatImageSize + 20);
            // URLEncoder escapes the comma and the "|" so that they stay inside one query value.
            // For example, "52.52,13.40" becomes "52.52%2C13.40". The zoom is fixed at 17.
            String endPoint = "http://maps.googleapis.com/maps/api/staticmap?"
                    + "center=" + URLEncoder.encode(getCoordinates())
                    + "&zoom=17"
                    + "&size=" + size
                    + "&markers=" + URLEncoder.encode("color:red|" + getCoordinates());

            AsyncHttpClient client =  new AsyncHttpClient();
            client.get(endPoint,
                    new MapImageHandler(
                        this,
                        new File(MediaHelper.buildMediaFilePath("/Welrenex/Media/Thumbnail", "lc", false))
                    )
            );
        }
        // This returns before the image arrives. The outcome reaches the caller only through the
        // listener.
        return this;
    }

    public void attachListener(MediaCallback listener) {
        this.listener = listener;
        // A non-empty map path means the image is ready, either downloaded or restored from JSON,
        // so the result is sent at once. A failure is reported through onComplete. Otherwise
        // nothing happens until MapImageHandler fires. A new listener replaces the previous one.
        if (!getMapImagePath().equals("")) {
            listener.onResult(this.toJson());
        } else if (this.failed) {
            listener.onComplete();
        }
    }

    public static void openInMaps(Activity activity, Double latitude, Double longitude) {
        // The q parameter carries the point to show. An exception, such as no app handling "geo:",
        // is swallowed, so nothing opens.
        Uri uri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            //ignore
        }
    }
}
