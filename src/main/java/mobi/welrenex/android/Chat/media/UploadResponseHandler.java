/*
 * Base handler for one upload request that is also its own UploadCallback. Failures delete the
 * part file and call onError. Progress is measured against the full original size. A success
 * counts only when the reply's first key is "result" with the value "OK", or when it is the empty
 * message HashCheckHandler sends. The part file is then deleted and onDone(null) is called.
 */
package mobi.welrenex.android.Chat.media;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class UploadResponseHandler extends AsyncHttpResponseHandler implements UploadCallback {
	String logTag = "AsyncHttpResponseHandlerOverride";

	/**
	 * The part file of a resumed upload, or null. fileSize is always the full original length.
	 */
	public File file = null;
	public String fileName = null;
	public int fileSize = 0;
	public int index = 0;
	public int step = 0;
	public int finishedCount = 0;
	public RequestHandle requestHandle = null;

	public UploadResponseHandler(int index, int fileSize, File file, String fileName) {
		this.file = file;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.index = index;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (file != null)
			file.delete();
		Log.e(logTag, "onFailure - " + (responseBody == null ? "null" : new String(responseBody)));
		onError();
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		if (file != null) {
			totalSize = this.fileSize;
			// Bytes skipped by a resume count as already sent. Example: fileSize 5000, part file
			// 4000 bytes and 1000 bytes written give 2000, which is 40%.
			bytesWritten += (int) (totalSize - file.length());
		}
		// If totalSize is 0, the division is infinite or NaN and the cast gives Integer.MAX_VALUE
		// or 0, which QueueItemHandler's 1 to 99 filter drops.
		onProgressPercent((int) (bytesWritten * 100F / totalSize));
	}
	
	@Override public void onSuccess(int statusCode, Header[] headers, byte[] res) {
		if (statusCode == 0 && headers == null && res == null) {
			// success sent without a server response; nothing to check
		} else {
			try {
				JSONObject response = new JSONObject(new String(res));
				String name = response.names().getString(0);

				// Example: {"result":"OK"} passes, while {"result":"busy"} or {"error":"x"} fails.
				if (!name.equals("result") || !response.getString("result").equals("OK")) {
					Log.e(logTag, "onSuccess2 - " + new String(res));
					// The failure message leads to onFailure, so a rejected reply deletes the part
					// file and reaches onError instead of onDone.
					sendFailureMessage(statusCode, headers, res, null);
					return;
				}
			} catch (Exception ex) {
				Log.e(logTag, "onSuccess1 - " + (res == null ? "null" : new String(res)) + " - " + ex);
				sendFailureMessage(statusCode, headers, res, null);
				return;
			}
		}

		if (file != null)
			file.delete();

		onDone(null);
	}
}
