/*
 * Per-item handler that chains an UploadQueue. Each finished item adds its decoded server name to
 * the queue's results and starts the next index. The last item passes all the names, joined with
 * ";", to the queue's callback. Only item 0 forwards its name and progress, but every item
 * forwards errors.
 */
package mobi.welrenex.android.Chat.media;

import java.io.File;
import java.net.URLDecoder;

class QueueItemHandler extends UploadResponseHandler {
	final UploadQueue queue;
	String decodedName = "";
	long lastProgressMillis = 0;
	int lastPercent = 0;

	QueueItemHandler(UploadQueue queue, int index, int fileSize, File file, String fileName) {
		super(index, fileSize, file, fileName);

		this.queue = queue;
	}

	@Override
	public void onDone(String result) {
		this.queue.results.add(decodedName);
		// With three files, index 2 is last because 3 == 2 + 1, so a string such as "a;b;c" goes
		// out.
		if (this.queue.files.length == (index + 1))
			this.queue.callback.onDone(ezvcard.util.StringUtils.join(this.queue.results, ";"));
		else
			this.queue.uploadAt(index + 1);
	}

	@Override
	public void onProgressPercent(int percent) {
		// A 40 arriving after 45 is dropped, as is any value within 500 ms of the last one. 0 and
		// 100 are never forwarded, so completion shows only through onDone.
		if (this.index == 0 && percent != 0 && percent <= 99
			&& lastPercent < percent
			&& System.currentTimeMillis() > lastProgressMillis + 500) {
			lastProgressMillis = System.currentTimeMillis();
			lastPercent = percent;
			this.queue.callback.onProgressPercent(percent);
		}
	}

	@Override
	public void onResult(String result) {
		// URLDecoder.decode(String) uses the platform's default charset.
		decodedName = URLDecoder.decode(result);
		if (this.index == 0)
			this.queue.callback.onResult(decodedName);
	}

	@Override
	public void onError() {
		this.queue.callback.onError();
	}
}
