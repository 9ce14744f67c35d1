/*
 * Runnable that starts a MultipleDownloader at its first item, for when start() was called on a
 * thread without a Looper.
 */
package mobi.welrenex.android.Chat.download;

class DownloadStarter implements Runnable {
	final MultipleDownloader downloader;

	DownloadStarter(MultipleDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		this.downloader.download(this.downloader.items[0]);
	}
}
