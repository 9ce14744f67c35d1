/*
 * Follows the upload of a media file for one outgoing message row. Each uploaded name rewrites the
 * row's message JSON with its remote path. Completion sets percent to 100, sends the media message
 * to the recipient with the remote names and row URI, records data usage from the local file size
 * and drops the row's runningTasks entry. An error sets percent to -1 and drops the same entry.
 */
package mobi.welrenex.android.Over.Service;

import android.content.ContentValues;
import android.net.Uri;

import java.io.File;

import mobi.welrenex.android.Chat.media.MediaPathJson;

class FileTransferCallback implements mobi.welrenex.android.Chat.media.UploadCallback {
    final MessageService service;
    final String json;
    final Uri messageUri;
    final String jid;
    final int type;

    @Override
    public void onResult(String remoteName) {
        ContentValues values = new ContentValues();
        values.put("message",
                MediaPathJson.putRemotePath(json, remoteName));
        service.getContentResolver()
                .update(messageUri, values, null, null);
    }

    @Override
    public void onDone(String remoteNames) {
        service.updateMessageColumn(messageUri, "percent", "100");
        service.sendMediaMessage(jid, remoteNames, type, messageUri.toString());
        try {
            // Any exception, including a size too large for an int, skips the usage record; the
            // task entry is still removed afterwards.
            SmackableImp.recordDataUsage(-1, false,
                    Integer.valueOf("" + new File(MediaPathJson.getLocalPath(json))
                            .length()), true, service);
        } catch (Exception ignored) {
        }
        service.runningTasks.remove(SmackableImp.uriKey(messageUri));
    }

    @Override
    public void onError() {
        service.updateMessageColumn(messageUri, "percent", "-1");
        service.runningTasks.remove(SmackableImp.uriKey(messageUri));
    }

    @Override
    public void onProgressPercent(int percent) {
        // video uploads start at 50%, the first half being the conversion
        if (type == 3)
            percent = percent / 2 + 50;
        service.updateMessageColumn(messageUri, "percent", String.valueOf(percent));
    }

    FileTransferCallback(MessageService parent, String json, Uri uri, String to, int type) {
        service = parent;
        this.json = json;
        messageUri = uri;
        jid = to;
        this.type = type;
    }
}
