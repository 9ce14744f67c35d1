/*
 * Fetches an array of items one after another, with a new AsyncHttpClient request for each.
 * download() sends a resumable GET whose body lands in a ".0" part file. Its FileDownloadHandler
 * calls mergeParts and then downloadNext, which either advances index or reports onFinished after
 * the last item. requestHandle holds only the latest request, so cancel() reaches only the item in
 * flight.
 */
package mobi.welrenex.android.Chat.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import ezvcard.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;

import mobi.welrenex.android.Chat.media.MediaHelper;

public class MultipleDownloader {
	String logTag = "MultipleDownload";

	DownloadItem[] items;
	ProgressCallbackBase listener;
	RequestHandle requestHandle;
	/**
	 * Position of the item in flight. It is changed only in downloadNext, and FileDownloadHandler
	 * compares it with the last index.
	 */
	int index = 0;

	public MultipleDownloader(DownloadItem[] items, ProgressCallbackBase callback) {
		this.items = items;
		this.listener = callback;
	}

	public void start() {
		// An empty items array fails at items[0] on both paths, directly here or later inside the
		// posted DownloadStarter.
		if (Looper.myLooper() != null)
			download(items[0]);
		else
			new Handler(Looper.getMainLooper()).post(new DownloadStarter(this));
	}

	public void cancel() {
		if (requestHandle != null) {
			this.requestHandle.cancel(true);
			this.requestHandle.shouldBeGarbageCollected();
		}
	}

	void downloadNext() {
		// With three items, successes run index 0, 1 and 2 in turn, and the third success calls
		// onFinished instead of incrementing.
		if (index == items.length - 1)
			this.listener.onFinished();
		else
			download(items[++index]);
	}

	void download(DownloadItem item) {
		AsyncHttpClient client = new AsyncHttpClient();

		File target = new File(item.localPath);
		// A missing file has length 0, so no Range header is sent and the whole resource is
		// fetched. For example, 4096 bytes on disk requests "bytes=4096-".
		long targetFileSize = target.length();

		if (targetFileSize != 0)
			client.addHeader("Range", "bytes=" + targetFileSize +"-");

		// The offset is passed on so the handler's percentage covers the whole file, not just the
		// requested range.
		this.requestHandle = client.get("http://chatapp.example/u_files/" + item.remotePath, new FileDownloadHandler(this, new File(target + ".0"), item, targetFileSize));
    }

	boolean mergeParts(String targetPath) {
		try {
			// Reads the whole part into memory and writes it to targetPath in the mode selected by
			// true. Any exception, such as a missing part file, is logged and returns false.
			return MediaHelper.writeBytesMode(targetPath, IOUtils.toByteArray(new FileInputStream(targetPath + ".0")), true);
		} catch (Exception ex) {
			Log.e(logTag, "appendDF - " + ex);
			return false;
		}
	}
}
