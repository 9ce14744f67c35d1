/*
 * Events an upload or download reports: an error, a server name, a percentage and a final result
 * string.
 */
package mobi.welrenex.android.Chat.media;

public interface UploadCallback {
	void onError();
	void onResult(String result);
	void onProgressPercent(int progressPercent);
	void onDone(String result);
}
