package mobi.welrenex.android.Over.Service;

/**
 * Progress of a running transfer.
 */
interface TransferListener {
    void onProgress(long percent, long total);
}
