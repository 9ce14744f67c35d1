/*
 * Tracks a media transfer bound to one message row, given by fileUri. Progress writes the row's
 * percent column. Finishing writes 100, and for audio (type 4) and video (type 3) it also stores a
 * rebuilt message JSON carrying a duration. It then clears the row's pendingDownloads entry and
 * records data usage from the local file's size. An error writes -1 and clears the same entry.
 */
package mobi.welrenex.android.Over.Service;

import android.content.ContentValues;
import android.net.Uri;

import java.io.File;

import mobi.welrenex.android.Chat.media.MediaPathJson;
import mobi.welrenex.android.Chat.messages.AudioMessage;
import mobi.welrenex.android.Chat.messages.ImageMessage;
import mobi.welrenex.android.Chat.messages.VideoMessage;
import mobi.welrenex.android.Chat.download.ProgressCallbackBase;

class BackgroundSendTask extends ProgressCallbackBase {
    final SmackableImp service;
    final int type;
    final Object payload;
    final Uri fileUri;

    @Override
    public void onFinished() {
        String message = "";
        if (type == 4) {
            // The audio payload is rebuilt from its own JSON against the message service before
            // its duration is measured.
            message = AudioMessage.fromJson(((AudioMessage) payload).toJson(), service.messageService)
                    .measureDuration().toJson();
        } else if (type == 3) {
            VideoMessage video = (VideoMessage) payload;
            message = video.loadDuration(service.messageService).toJson();
        } else if (type == 2) {
            // Only read for the usage count below; the row keeps its message.
            message = ((ImageMessage) payload).toJson();
        }

        ContentValues values = new ContentValues();
        if (type != 2)
            values.put("message", message);
        values.put("percent", "100");
        service.contentResolver.update(fileUri, values, null, null);
        // Pending downloads here are keyed by the URI key.
        service.pendingDownloads.remove(SmackableImp.uriKey(fileUri));
        try {
            // A length above Integer.MAX_VALUE fails to parse, and that or any other exception
            // skips the usage record without affecting the row update already made.
            SmackableImp.recordDataUsage(-1, true,
                    Integer.valueOf("" + new File(MediaPathJson.getLocalPath(message))
                            .length()), true, service.messageService);
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgressPercent(int percent) {
        service.updateMessageColumn(fileUri, "percent", percent + "");
    }

    @Override
    public void onError() {
        service.updateMessageColumn(fileUri, "percent", "-1");
        service.pendingDownloads.remove(SmackableImp.uriKey(fileUri));
    }

    BackgroundSendTask(SmackableImp parent, int type, Object data, Uri originalUri) {
        service = parent;
        this.type = type;
        payload = data;
        fileUri = originalUri;
    }
}
