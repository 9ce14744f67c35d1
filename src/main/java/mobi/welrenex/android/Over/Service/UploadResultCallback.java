package mobi.welrenex.android.Over.Service;

import android.net.Uri;

/**
 * Both callbacks clear the pending entry for jid; onComplete also sets the row's percent to -1.
 */
class UploadResultCallback implements mobi.welrenex.android.Chat.media.MediaCallback {
    final SmackableImp service;
    final Uri fileUri;
    final String jid;

    @Override
    public void onResult(String message) {
        service.updateMessageColumn(fileUri, "message", message);
        service.pendingUploads.remove(jid);
    }

    @Override
    public void onComplete() {
        service.pendingUploads.remove(jid);
        service.updateMessageColumn(fileUri, "percent", "-1");
    }

    UploadResultCallback(SmackableImp parent, Uri uri, String to) {
        service = parent;
        fileUri = uri;
        jid = to;
    }
}
