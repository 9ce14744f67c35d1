/*
 * Starts converting a video before it is uploaded for one message row. It creates the
 * ShellProcessHandler that reports conversion progress and later starts the upload. It then
 * registers the converter in runningTasks under the row's URI key and runs the conversion from
 * inputPath into localPath.
 */
package mobi.welrenex.android.Over.Service;

import android.net.Uri;

import mobi.welrenex.android.Chat.media.ConvertCallback;
import mobi.welrenex.android.Chat.media.VideoConverter;

class SendFileTask implements Runnable {
    final MessageService service;
    final int durationMillis;
    final Uri fileUri;
    final String jid;
    final int type;
    final String remoteName;
    final String remoteDir;
    final String localPath;
    final String inputPath;

    SendFileTask(MessageService parent, int durationMillis, Uri fileUri,
                 String jid, int type, String remoteName, String remoteDir,
                 String outputPath, String inputPath) {
        service = parent;
        this.durationMillis = durationMillis;
        this.fileUri = fileUri;
        this.jid = jid;
        this.type = type;
        this.remoteName = remoteName;
        this.remoteDir = remoteDir;
        localPath = outputPath;
        this.inputPath = inputPath;
    }

    public void run() {
        try {
            // durationMillis becomes the handler's durationMilliseconds. shellOut divides that by
            // 1000 to get a duration in seconds.
            ConvertCallback callback = new ShellProcessHandler(this, durationMillis);
            callback.outputPath = localPath;
            VideoConverter transcoder = new VideoConverter(service);
            // The entry is registered before conversion starts; FileTransferCallback removes the
            // same key when the upload ends.
            service.runningTasks.put(SmackableImp.uriKey(fileUri), transcoder);
            transcoder.convert(inputPath, callback);
        } catch (Exception e) {
            // Any failure setting up or starting the conversion marks the row with percent -2, the
            // value ShellProcessHandler also writes on failure.
            service.updateMessageColumn(fileUri, "percent", "-2");
        }
    }
}
