/*
 * Receives one item's HTTP response into a ".0" part file, merges that part into the item's local
 * file, and then moves the downloader on to the next item. The part file is deleted after every
 * success, failure and cancel, so each request starts without an old part. Progress is reported
 * only for the last item. It is throttled to rising percentages from 1 to 99, at least 500 ms
 * apart.
 */
package mobi.welrenex.android.Chat.download;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

class FileDownloadHandler extends FileAsyncHttpResponseHandler {
	final MultipleDownloader owner;
	final DownloadItem item;
	final long resumeOffset;
	long lastUpdateMillis = 0;
	int lastPercent = 0;

	FileDownloadHandler(MultipleDownloader owner, File destinationFile, DownloadItem item, long resumeOffset) {
		super(destinationFile);

		this.owner = owner;
		this.item = item;
		this.resumeOffset = resumeOffset;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, File response) {
		// The merge runs before the part is deleted. If it fails, the chain stops with onError
		// instead of moving on.
		boolean merged = this.owner.mergeParts(this.item.localPath);
		deleteTargetFile();
		if (merged)
			this.owner.downloadNext();
		else
			this.owner.listener.onError();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, File response) {
		deleteTargetFile();
		// A 416 reply to "bytes=N-" means N is at or past the end of the remote file, so the local
		// file is already complete and counts as done.
		if (statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE)
			this.owner.downloadNext();
		else
			this.owner.listener.onError();
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		// Example: 300 bytes are already on disk and 50 of the remaining 700 have arrived. That
		// gives 350 / (700 + 300) = 35%.
		if (this.resumeOffset != 0)
			bytesWritten += (int) this.resumeOffset;

		// totalSize is only the remaining Content-Length, so the offset is added to both sides.
		int percent = (int) (100F * bytesWritten / (totalSize + this.resumeOffset));

		// Comparing index with the last position limits progress to the final item, so earlier
		// items in the array report nothing.
		if (this.owner.index == this.owner.items.length - 1 && percent != 0 && percent <= 99
			&& lastPercent < percent
			&& System.currentTimeMillis() > lastUpdateMillis + 500) {
			lastUpdateMillis = System.currentTimeMillis();
			lastPercent = percent;
			this.owner.listener.onProgressPercent(percent);
		}
	}

	@Override
	public void onCancel() {
		this.owner.listener.onError();
		// What arrived before the cancel is still merged, so the next download() of this item
		// sends a Range header from the longer local length.
		this.owner.mergeParts(this.item.localPath);
		deleteTargetFile();
	}
}
