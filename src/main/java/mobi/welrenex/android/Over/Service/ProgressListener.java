/*
 * Passes each transfer progress value to the service as a string, ignoring the total.
 */
package mobi.welrenex.android.Over.Service;

class ProgressListener implements TransferListener {
    final SmackableImp service;

    @Override
    public void onProgress(long percent, long total) {
        this.service.reportProgress(percent + "");
    }

    ProgressListener(SmackableImp parent) {
        service = parent;
    }
}
