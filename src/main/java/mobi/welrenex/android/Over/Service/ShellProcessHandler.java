/*
 * Follows the converter's output to report conversion progress for a SendFileTask, then starts the
 * upload when conversion succeeds. Progress lines fill the first half of the row's percent. A
 * clean finish sets 50 and hands the output file to uploadFile, while any other end writes -2.
 */
package mobi.welrenex.android.Over.Service;

import mobi.welrenex.android.Chat.media.ConvertCallback;
import mobi.welrenex.android.Chat.media.VideoConverter;

class ShellProcessHandler extends ConvertCallback {
    boolean almostDone;
    int lastProgress;
    final SendFileTask task;

    public void shellOut(String shellLine) {
        int timeIndex = shellLine.indexOf(" time=");
        if (timeIndex != -1) {
            // A line containing " time=00:01:06.40 " yields parts 00, 01 and 06, so progress is 1
            // + 6 + 60 = 67 seconds.
            int separator = shellLine.indexOf(" ", timeIndex + " time=".length());
            String[] timeParts = shellLine.substring(timeIndex + " time=".length(),
                    separator).split("\\.")[0].trim().split("\\:");
            int progress = 1 + Integer.valueOf(timeParts[2]) +
                    60 * Integer.valueOf(timeParts[1]) +
                    60 * 60 * Integer.valueOf(timeParts[0]);

            if (lastProgress < progress) {
                lastProgress = progress;
                // durationMilliseconds 130000 gives 130 s, so 66 s stores 66*100/130/2 = 25.
                int duration = (int) (0.001D * durationMilliseconds);
                // A duration under one second becomes 0, so the first time line sets almostDone
                // and no division by zero occurs.
                if (duration <= progress) {
                    almostDone = true;
                } else {
                    task.service.updateMessageColumn(task.fileUri, "percent",
                            "" + (progress * 100 / duration / 2));
                }
            }
        }
    }

    public void processComplete(int exitValue) {
        // Both a reached duration and exit code 0 are needed; exit 0 before the duration was
        // reached still writes -2.
        if ((almostDone) && (exitValue == 0)) {
            try {
                VideoConverter.writeMatrices(outputPath, result);
                task.service.updateMessageColumn(task.fileUri, "percent", "50");
                task.service.uploadFile(outputPath + ';' + task.jid, task.type, task.fileUri, task.remoteName,
                        task.remoteDir);
            } catch (Exception e) {
                task.service.updateMessageColumn(task.fileUri, "percent", "-2");
            }
        } else {
            task.service.updateMessageColumn(task.fileUri, "percent", "-2");
        }
    }

    ShellProcessHandler(SendFileTask parent, int durationMillis) {
        super(durationMillis);
        almostDone = false;
        lastProgress = 0;
        task = parent;
    }
}
