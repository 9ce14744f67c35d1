/*
 * UploadCallback base for download listeners. onResult and onDone do nothing, and onFinished is
 * what MultipleDownloader calls after its last item.
 */
package mobi.welrenex.android.Chat.download;

import mobi.welrenex.android.Chat.media.UploadCallback;

public abstract class ProgressCallbackBase implements UploadCallback {
	@Override public void onResult(String result) {}
	@Override public void onDone(String result) {}

	public abstract void onFinished();
}
