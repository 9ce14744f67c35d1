/*
 * Tracks the file paths of one image message: the original, a compressed copy for sending, a
 * thumbnail and two remote-side paths. These paths are serialized to JSON under MediaPathJson
 * keys. setOriginalPathAndThumbnail writes a small JPEG thumbnail at once. compressAndSave later
 * re-encodes the original and records the new file as the sent path. fromJson restores the paths
 * only and writes no files.
 */
package mobi.welrenex.android.Chat.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import mobi.welrenex.android.Chat.media.MediaHelper;
import mobi.welrenex.android.Chat.media.MediaPathJson;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessage {

    String thumbnail = "";
    String fullPath  = "";
    String compressedPath = "";
    String originalPath = "";
    String sentPath   = "";

    public ImageMessage setOriginalPathAndThumbnail(String path) {
        return setOriginalPath(path, true);
    }

    public ImageMessage setOriginalPath(String path, Boolean createThumb) {
        this.originalPath = path;
        if (createThumb) {
            // The thumbnail is built synchronously, which decodes the full original on the calling
            // thread.
            this.thumbnail = createThumbnail(path);
        }
        return this;
    }

    public ImageMessage setSentPath(String path) {
        sentPath = path;
        return this;
    }

    public ImageMessage setThumbnail(String path) {
        thumbnail = path;
        return this;
    }

    public ImageMessage setFullPath(String path) {
        fullPath = path;
        return this;
    }

    public ImageMessage setCompressedPath(String path) {
        compressedPath = path;
        return this;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSentPath() {
        return sentPath;
    }

    public String getCompressedPath() {
        return compressedPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String toJson() {
        String json = null;
        try {
            // The keys do not follow the field names: compressedPath goes under remotePathKey and
            // fullPath under remoteThumbnailPathKey. fromJson reads the same pairs back, so both
            // methods must change together.
            json = new JSONObject()
                    .put(MediaPathJson.remotePathKey, getCompressedPath())
                    .put(MediaPathJson.thumbnailPathKey, getThumbnail())
                    .put(MediaPathJson.remoteThumbnailPathKey, getFullPath())
                    .put(MediaPathJson.localPathKey, getOriginalPath())
                    .put(MediaPathJson.convertedLocalPathKey, getSentPath())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static ImageMessage fromJson(String json) {
        ImageMessage message = new ImageMessage();
        try {
            JSONObject data = new JSONObject(json);
            // Passing false to setOriginalPath keeps a restored message from regenerating its
            // thumbnail. The first missing key stops the chain and leaves the remaining paths as
            // "".
            message
                    .setCompressedPath(data.getString(MediaPathJson.remotePathKey))
                    .setThumbnail(data.getString(MediaPathJson.thumbnailPathKey))
                    .setFullPath(data.getString(MediaPathJson.remoteThumbnailPathKey))
                    .setOriginalPath(data.getString(MediaPathJson.localPathKey), false)
                    .setSentPath(data.getString(MediaPathJson.convertedLocalPathKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public void openInViewer(Context context) {
        Uri path = Uri.parse("file://" + getOriginalPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "image/*");
        context.startActivity(intent);
    }

    /**
     * Decodes the original, passes it through rotateAndScale with 480, encodes it as JPEG at
     * quality 40 and writes it to a new "ph" file in the Thumbnail folder. Returns that file's path.
     */
    public static String createThumbnail(String path) {
        String out = MediaHelper.buildMediaFilePath("/Welrenex/Media/Thumbnail", "ph", false);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        bitmap = MediaHelper.rotateAndScale(bitmap, path, 480);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

        // The compressed bytes are already in baos, so the bitmap's native memory can be freed
        // before writing.
        bitmap.recycle();
        MediaHelper.writeBytes(out, baos.toByteArray());

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    public ImageMessage compressAndSave() {
        String path = getOriginalPath();
        Bitmap.CompressFormat format;
        String ext;
        // For example, "IMG_1.PNG" yields "PNG", which is lowercased to "png", so the output stays
        // PNG. "photo.jpeg" or any other extension becomes JPEG with ext "jpg".
        if (MediaHelper.getLastDotSegment(path).toLowerCase().equals("png")) {
            format = Bitmap.CompressFormat.PNG;
            ext = "png";
        } else {
            format = Bitmap.CompressFormat.JPEG;
            ext = "jpg";
        }

        Bitmap bitmap  = BitmapFactory.decodeFile(path);
        // 1280 is passed here where createThumbnail uses 480, so the sent copy is the larger of
        // the two.
        bitmap = MediaHelper.rotateAndScale(bitmap, path, 1280);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 75 applies to JPEG. Android ignores the quality value for lossless PNG.
        bitmap.compress(format, 75, baos);
        bitmap.recycle();

        // The sent path is set before writing, so getSentPath names the file that receives the
        // bytes. Each call builds a new path.
        setSentPath(MediaHelper.buildMediaFilePath("/Welrenex/Media/Welrenex Image/Sent", ext, true));
        MediaHelper.writeBytes(getSentPath(), baos.toByteArray());

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return this;
    }

}
