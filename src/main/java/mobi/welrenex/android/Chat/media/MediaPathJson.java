package mobi.welrenex.android.Chat.media;

import org.json.JSONObject;

/**
 * The keys of the media message JSON stored in the message column, and two helpers that read
 * and change it.
 */
public class MediaPathJson {
    public static final String remotePathKey = "remotePath";
    public static final String remoteThumbnailPathKey = "remoteThumbnailPath";
    public static final String thumbnailPathKey = "thumbnailPath";
    public static final String localPathKey = "localPath";
    public static final String convertedLocalPathKey = "convertedLocalPath";
    public static final String durationKey = "duration";
    public static final String durationSecKey = "durationSec";
    public static final String positionCoordinateKey = "positionCoordinate";
    public static final String addressKey = "address";
    public static final String urlKey = "url";
    public static final String nameKey = "name";

    /**
     * Returns the local file path, or null when the JSON is bad or has none.
     */
    public static String getLocalPath(String json) {
        try {
            return new JSONObject(json).getString(localPathKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the JSON with the remote path set. Bad JSON is returned unchanged.
     */
    public static String putRemotePath(String json, String remote) {
        try {
            return new JSONObject(json).put(remotePathKey, remote).toString();
        } catch (Exception e) {
            return json;
        }
    }
}
