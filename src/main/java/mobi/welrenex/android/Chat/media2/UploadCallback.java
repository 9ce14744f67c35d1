package mobi.welrenex.android.Chat.media2;

public interface UploadCallback {
	void onError();
	void onResult(String result);
	void onProgress2(int progressPercent);
	void onDone(String result);
}
