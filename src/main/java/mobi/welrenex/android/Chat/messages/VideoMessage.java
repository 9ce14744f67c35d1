/*
 * Holds a video message's local file, sent-file path, thumbnail, name, caption and duration,
 * stored both as milliseconds and as "mm:ss" text. The message is serialized as JSON under
 * MediaPathJson keys. prepareForSend is the sending path: it writes a thumbnail frame, and only if
 * that works it reserves a sent path and measures the duration. fromJson restores everything from
 * stored strings without reading the video.
 */
package mobi.welrenex.android.Chat.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.concurrent.TimeUnit;

import mobi.welrenex.android.Chat.media.MediaHelper;
import mobi.welrenex.android.Chat.media.MediaPathJson;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMessage {
    String thumbnail = "";
    String caption = "";
    String name = "";
    String videoPath = "";
    String durationText = "";
    String sentPath = "";
    /**
     * -1 marks an unmeasured video. It stays -1 when MediaPlayer cannot open the file, and toJson
     * then writes "-1".
     */
    int duration = -1;

    void setDurationText(String duration) {
        this.durationText = duration;
    }

    void setDurationFromString(String duration) {
        // This needs a decimal integer string such as the getDuration() + "" that toJson writes.
        // For example, "125000" parses to 125000.
        this.duration = Integer.valueOf(duration);
    }

    public VideoMessage setVideoPath(String path) {
        this.videoPath = path;
        return this;
    }

    public VideoMessage setSentPath(String path) {
        this.sentPath = path;
        return this;
    }

    /**
     * This returns false only when no thumbnail frame could be made, and then sentPath and
     * duration are left untouched. A true result does not promise a measured duration, because
     * loadDuration skips files it cannot open.
     */
    public boolean prepareForSend(Context context) {
        boolean success = true;

        this.thumbnail = createVideoThumbnail(getVideoPath());
        if (this.thumbnail == null) {
            success = false;
        } else {
            // Only the name is reserved here; nothing in this class writes to that path.
            setSentPath(MediaHelper.buildMediaFilePath("/Welrenex/Media/Welrenex Video/Sent", "mp4", true));
            this.loadDuration(context);
        }

        return success;
    }

    /**
     * Measures synchronously with MediaPlayer, storing milliseconds and "mm:ss" text. For example,
     * 125000 ms gives "02:05". Minutes are not capped at 59. A file the player cannot open stays
     * unmeasured.
     */
    public VideoMessage loadDuration(Context context) {
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(this.getVideoPath()));
        if (mp == null)
            return this;
        int duration = mp.getDuration();
        this.duration = duration;
        mp.release();
        this.setDurationText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        ));
        return this;
    }

    public VideoMessage setThumbnail(String path) {
        this.thumbnail = path;
        return this;
    }

    public VideoMessage setName(String name) {
        this.name = name;
        return this;
    }

    public VideoMessage setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public String getDurationText() {
        return durationText;
    }

    public int getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCaption() {
        return caption;
    }

    public String getName() {
        return name;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getSentPath() {
        return sentPath;
    }

    public String toJson() {
        String json = null;
        try {
            // The name goes under remotePathKey and the caption under remoteThumbnailPathKey, and
            // fromJson maps them back the same way. durationSecKey carries the millisecond count
            // as a string.
            json = new JSONObject()
                    .put(MediaPathJson.remotePathKey, getName())
                    .put(MediaPathJson.durationKey, getDurationText())
                    .put(MediaPathJson.durationSecKey, getDuration() + "")
                    .put(MediaPathJson.thumbnailPathKey, getThumbnail())
                    .put(MediaPathJson.remoteThumbnailPathKey, getCaption())
                    .put(MediaPathJson.localPathKey, getVideoPath())
                    .put(MediaPathJson.convertedLocalPathKey, getSentPath())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static VideoMessage fromJson(String json) {
        VideoMessage message = new VideoMessage();
        try {
            JSONObject data = new JSONObject(json);
            message
                    .setName(data.getString(MediaPathJson.remotePathKey))
                    .setThumbnail(data.getString(MediaPathJson.thumbnailPathKey))
                    .setCaption(data.getString(MediaPathJson.remoteThumbnailPathKey))
                    .setVideoPath(data.getString(MediaPathJson.localPathKey));
            // These are separate statements because the package-private duration setters return
            // void. The first missing key stops reading, so the later fields keep their defaults,
            // including a duration of -1.
            message.setDurationText(data.getString(MediaPathJson.durationKey));
            message.setDurationFromString(data.getString(MediaPathJson.durationSecKey));
            message.setSentPath(data.getString(MediaPathJson.convertedLocalPathKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public void openInPlayer(Context context) {
        Uri path = Uri.parse("file://" + getVideoPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "video/*");
        context.startActivity(intent);
    }

    public static String createVideoThumbnail(String path) {
        Bitmap bitmap;
        // createVideoThumbnail returns null when no frame can be extracted. prepareForSend turns
        // that null into a failed send preparation.
        if ((bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)) == null) {
            return null;
        }
        String out = MediaHelper.buildMediaFilePath("/Welrenex/Media/Thumbnail", "vd", false);
        MediaHelper.saveBitmap(out, bitmap);
        // The frame is already on disk by this point, so its native memory is freed and only the
        // "vd" file path is returned.
        bitmap.recycle();
        return out;
    }
}
