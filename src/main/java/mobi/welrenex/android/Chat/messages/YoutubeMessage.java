/*
 * Represents a shared YouTube link with its title and the path of a locally saved preview image,
 * serialized to JSON under MediaPathJson keys. loadThumbnail fetches the medium-quality preview
 * for the link's video id. YoutubeThumbnailHandler saves the preview, sets thumbnail or failed,
 * and notifies the listener. attachListener replays an outcome that arrived before the listener
 * did. extractVideoId supplies the id for both the download and openInYoutube.
 */
package mobi.welrenex.android.Chat.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;

import mobi.welrenex.android.Chat.media.MediaCallback;
import mobi.welrenex.android.Chat.media.MediaPathJson;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeMessage {

    String thumbnail = "";
    String url = "";
    String title = "";

    MediaCallback listener = null;
    /**
     * Both fields are written only by YoutubeThumbnailHandler, and attachListener reads them.
     */
    boolean failed = false;

    public YoutubeMessage setThumbnail(String path) {
        this.thumbnail = path;
        return this;
    }

    public YoutubeMessage setUrl(String url) {
        this.url = url;
        return this;
    }

    public YoutubeMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public static YoutubeMessage fromJson(String json) {
        YoutubeMessage message = new YoutubeMessage();
        try {
            JSONObject data = new JSONObject(json);
            // The first missing key stops the chain and leaves the later fields as "".
            message
                    .setUrl(data.getString(MediaPathJson.urlKey))
                    .setTitle(data.getString(MediaPathJson.nameKey))
                    .setThumbnail(data.getString(MediaPathJson.thumbnailPathKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public String toJson() {
        String json = null;
        try {
            json = new JSONObject()
                    .put(MediaPathJson.urlKey, getUrl())
                    .put(MediaPathJson.nameKey, getTitle())
                    .put(MediaPathJson.thumbnailPathKey, getThumbnail())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public YoutubeMessage loadThumbnail() {
        // threads without a looper hand the request over to the main thread
        if (Looper.myLooper() == null) {
            // The async handler posts its callbacks through the starting thread's looper, so the
            // request is restarted on the main thread.
            new Handler(Looper.getMainLooper()).post(new YoutubeLoader(this));
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(
                    "http://img.youtube.com/vi/" + extractVideoId(getUrl()) + "/mqdefault.jpg",
                    new YoutubeThumbnailHandler(this)
            );
        }
        return this;
    }

    public void attachListener(MediaCallback listener) {
        this.listener = listener;
        // A non-empty thumbnail means the download finished, so the result is delivered at once. A
        // recorded failure is reported through onComplete. Otherwise the listener waits for the
        // handler. Only one listener is kept.
        if (!getThumbnail().equals("")) {
            listener.onResult(this.toJson());
        } else if (this.failed){
            listener.onComplete();
        }
    }

    public void openInYoutube(Context context) {
        try {
            // The "vnd.youtube:" scheme targets an installed YouTube app. If nothing handles it,
            // startActivity throws and the catch opens the web watch page instead.
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + extractVideoId(getUrl())))
            );
        } catch (Exception e) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + extractVideoId(
                            getUrl()
                    )))
            );
        }
    }

    public static String getVideoIdFromQuery(String url) {
        Uri link = Uri.parse(url);
        return link.getQueryParameter("v");
    }

    /**
     * Empty segments are dropped, so "youtu.be/abc/" gives "abc". A query or fragment is not part
     * of the path, so "youtu.be/abc?t=5" gives "abc".
     */
    public static String getLastPathSegment(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    public static String extractVideoId(String url) {
        try {
            // Text containing a space is treated as not being a single link. youtube.com forms are
            // tested before youtu.be. Any parse exception, or a link matching neither form, ends
            // in null.
            if (!url.contains(" ")) {
                if (url.contains("youtube.com/") || url.contains("youtube.com.")) {
                    return getVideoIdFromQuery(url);
                } else if (url.contains("youtu.be/")) {
                    return getLastPathSegment(url);
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return null;
    }
}
