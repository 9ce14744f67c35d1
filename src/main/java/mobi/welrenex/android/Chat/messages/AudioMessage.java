/*
 * Holds an audio clip's caption, local path and length in milliseconds, with the length kept as a
 * decimal string. It converts the message to and from a JSON string keyed by MediaPathJson. The
 * length is read by opening the file with MediaPlayer when a path is set with measuring on.
 * fromJson instead restores the stored value without touching the file.
 */
package mobi.welrenex.android.Chat.messages;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import mobi.welrenex.android.Chat.media.MediaPathJson;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMessage {

    String caption = "";
    String path = "";
    /**
     * getDuration and getFormattedDuration parse this with Integer.valueOf, so they need a decimal
     * number set by measureDuration or fromJson first.
     */
    String duration = "";
    Context context;

    public AudioMessage(Context context) {
        this.context = context;
    }

    void setDuration(String duration) {
        this.duration = duration;
    }

    public AudioMessage setPathAndMeasure(String path) {
        return setPath(path, true);
    }

    public AudioMessage setPath(String path, Boolean measure) {
        this.path = path;
        if (measure) {
            measureDuration();
        }
        return this;
    }

    public AudioMessage measureDuration() {
        // The player is created, queried and released at once, so measuring runs synchronously on
        // the calling thread.
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(this.getPath()));
        int duration = mp.getDuration();
        mp.release();
        this.setDuration(String.valueOf(duration));
        return this;
    }

    public AudioMessage setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public String getFormattedDuration() {
        return formatMillis(Integer.valueOf(duration));
    }

    /**
     * For example, 125000 ms gives toMinutes 2 and 125 - 120 = 5 seconds, so "02:05". Minutes are
     * not wrapped at 60, so 3725000 ms gives "62:05".
     */
    public static String formatMillis(int millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public int getDuration() {
        return Integer.valueOf(duration);
    }

    public String getCaption() {
        return caption;
    }

    public String getPath() {
        return path;
    }

    public String toJson() {
        String json = null;
        try {
            // The caption is stored under remotePathKey, and the duration string is written
            // unchanged.
            json = new JSONObject()
                    .put(MediaPathJson.remotePathKey, getCaption())
                    .put(MediaPathJson.durationKey, this.duration)
                    .put(MediaPathJson.localPathKey, getPath())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static AudioMessage fromJson(String json, Context context) {
        AudioMessage message = new AudioMessage(context);
        try {
            JSONObject data = new JSONObject(json);
            // setDuration returns void, so it has to end the chain. The first missing key stops
            // the chain and leaves the later fields at their defaults.
            message
                    .setCaption(data.getString(MediaPathJson.remotePathKey))
                    .setPath(data.getString(MediaPathJson.localPathKey), false)
                    .setDuration(data.getString(MediaPathJson.durationKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

}
