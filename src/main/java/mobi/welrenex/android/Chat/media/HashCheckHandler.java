/*
 * Reads the server's reply to the hash check and picks the next step of one upload. A "result" key
 * means nothing needs sending, so full progress and success are posted at once. "file" uploads the
 * whole file under the returned name. "f_s" copies from the returned offset into the handler's
 * part file and uploads that instead. Any other key, or a reply that cannot be parsed, goes to the
 * wrapped handler as a failure.
 */
package mobi.welrenex.android.Chat.media;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

class HashCheckHandler extends AsyncHttpResponseHandler {
	final Uploader uploader;
	final UploadResponseHandler handler;
	final File file;
	final boolean thumbnail;

	HashCheckHandler(Uploader uploader, UploadResponseHandler handler, File file, boolean thumbnail) {
		this.uploader = uploader;
		this.handler = handler;
		this.file = file;
		this.thumbnail = thumbnail;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] res) {
		try {
			JSONObject response = new JSONObject(new String(res));
			// the first key of the response decides how the upload goes on
			String name = response.names().getString(0);

			if (name.equals("result")) {
				this.handler.onResult(response.getString(name));
				this.handler.sendProgressMessage(100, 100);
				// Status 0 with null headers and body is the form UploadResponseHandler.onSuccess
				// accepts without parsing, so this completes the item.
				this.handler.sendSuccessMessage(0, null, null);
			} else if (name.equals("file")) {
				this.handler.onResult(response.getString(name));
				this.uploader.uploadFile(this.file, response.getString(name), "" + this.file.length(), this.thumbnail, this.handler);
			} else if (name.equals("f_s")) {
				// copy the file from the given offset and upload the remainder
				this.handler.onResult(this.handler.fileName);
				MediaHelper.copyFileFrom(this.file, this.handler.file, Long.valueOf(response.getString(name)));
				// The size sent is still the full original length, matching the fileSize that
				// onProgress uses to count the skipped bytes as done.
				this.uploader.uploadFile(this.handler.file, this.handler.fileName, "" + this.file.length(), this.thumbnail, this.handler);
			} else
				onFailure(statusCode, headers, res, null);

		} catch (Exception ex) {
			// A null body, a reply with no keys (names() is null) or a non-numeric offset all end
			// up here.
			onFailure(statusCode, headers, res, null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Failure goes through the library's message path to UploadResponseHandler.onFailure,
		// which deletes the part file and calls onError.
		this.handler.sendFailureMessage(statusCode, headers, responseBody, error);
	}
}
