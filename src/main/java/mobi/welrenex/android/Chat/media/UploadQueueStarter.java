/*
 * Runnable that starts an UploadQueue at index 0 after being posted to the main Looper.
 */
package mobi.welrenex.android.Chat.media;

class UploadQueueStarter implements Runnable {
	final UploadQueue queue;

	UploadQueueStarter(UploadQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		this.queue.uploadAt(0);
	}
}
