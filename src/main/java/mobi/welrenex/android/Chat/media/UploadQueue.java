/*
 * Uploads an array of items in order, one request at a time. uploadAt starts a hash check for an
 * item with a new QueueItemHandler, and that handler calls uploadAt for the next index when its
 * item finishes. currentHandler always points at the newest handler so that cancel() reaches the
 * live request. results gathers the names for the final callback.
 */
package mobi.welrenex.android.Chat.media;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class UploadQueue {
	Uploader uploader; 
	UploadResponseHandler currentHandler;
	UploadItem[] files;
	UploadCallback callback;
	ArrayList results = new ArrayList();

	/**
	 * Mode 2 sends every item of the queue as a thumbnail.
	 */
	int mode;

	public UploadQueue(UploadItem[] files, int mode, Uploader uploader, UploadCallback callback) {
		this.files = files;
		this.mode = mode;
		this.callback = callback;
		this.uploader = uploader;
	}

	public void start() {
		if (Looper.myLooper() != null)
			uploadAt(0);
		else
			new Handler(Looper.getMainLooper()).post(new UploadQueueStarter(this));
	}

	public void cancel() {
		// Before the first uploadAt there is no handler, so cancel does nothing. Otherwise the
		// callback is told of the cancel through onError.
		if (this.currentHandler != null && this.currentHandler.requestHandle != null) {
			this.currentHandler.requestHandle.cancel(true);
			this.currentHandler.requestHandle.shouldBeGarbageCollected();
			this.currentHandler.onError();
		}
	}

	void uploadAt(int index) {
		final UploadItem item = files[index];
		// The file length is cast to int, and the handler uses it as the full size for progress.
		this.uploader.checkHash(item.file, mode == 2, currentHandler = new QueueItemHandler(this, index, (int) item.file.length(), item.partFile, item.remoteName));
	}
}
