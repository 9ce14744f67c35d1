/*
 * Handles the preview download for a YoutubeMessage. On success it writes the bytes to a new "yt"
 * file and stores that path as the thumbnail. On failure it marks the message failed. In both
 * cases any attached listener is notified.
 */
package mobi.welrenex.android.Chat.messages;

import com.loopj.android.http.AsyncHttpResponseHandler;

import mobi.welrenex.android.Chat.media.MediaHelper;

import org.apache.http.Header;

class YoutubeThumbnailHandler extends AsyncHttpResponseHandler {

    final YoutubeMessage message;

    YoutubeThumbnailHandler(YoutubeMessage message) {
        this.message = message;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        String out = MediaHelper.buildMediaFilePath("/Welrenex/Media/Thumbnail", "yt", false);
        // The bytes are saved exactly as received, with no decoding.
        MediaHelper.writeBytes(out, bytes);
        message.setThumbnail(out);
        if (message.listener != null) {
            message.listener.onResult(message.toJson());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        message.failed = true;
        if (message.listener != null) {
            message.listener.onComplete();
        }
    }
}
