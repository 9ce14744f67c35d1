package mobi.welrenex.android.Over.Service;

import android.net.Uri;

/**
 * Both callbacks clear the pending entry of the row (keyed by SmackableImp.uriKey); onComplete
 * also sets the row's percent to -1.
 */
class UploadResultCallback implements mobi.welrenex.android.Chat.media.MediaCallback {
    final SmackableImp service;
    final Uri fileUri;
    final String jid;

    @Override
    public void onResult(String message) {
        service.updateMessageColumn(fileUri, "message", message);
        service.pendingDownloads.remove(SmackableImp.uriKey(fileUri));
    }

    @Override
    public void onComplete() {
        service.pendingDownloads.remove(SmackableImp.uriKey(fileUri));
        service.updateMessageColumn(fileUri, "percent", "-1");
    }

    UploadResultCallback(SmackableImp parent, Uri uri, String to) {
        service = parent;
        fileUri = uri;
        jid = to;
    }
}
