/*
 * Runs the two HTTP steps of an upload through HttpHelper. checkHash first asks the server about a
 * file, by hash for a new file or by remote name for a resumed one. Its HashCheckHandler may then
 * call uploadFile, which sends the file as the "file" request parameter through http.put. Both
 * methods store the request handle on the handler, so a queue can cancel whichever step is
 * running.
 */
package mobi.welrenex.android.Chat.media;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.net.URLEncoder;

import mobi.welrenex.android.http.HttpHelper;

public class Uploader {
	String logTag = "UploadFile";
	HttpHelper http = new HttpHelper();

	final void uploadFile(File file, String desiredFileName, String originalFileSize, boolean thumbnail, UploadResponseHandler handler) {
		try {
			// URLEncoder.encode(String) uses the platform's default charset.
			desiredFileName = URLEncoder.encode(desiredFileName);
			RequestParams params = new RequestParams();
			params.put("file", file);

			// there is a new file to upload
			String uploadUrl = "http://chatapp.example/upload/?p=" + desiredFileName + "&s=" + originalFileSize + "&thumbnail=" + (thumbnail ? "1" : "0");
			handler.requestHandle = this.http.put(uploadUrl, params, handler);
		} catch (Exception e) {
			Log.e(logTag, "private void AsyncPutUpload" + e); //$NON-NLS-1$
			// An exception, such as from params.put when the file does not exist, takes the
			// handler's failure path, so the part file is deleted and onError runs.
			handler.sendFailureMessage(0, null, null, e);
		}
	}

	public void checkHash(File file, boolean thumbnail, UploadResponseHandler handler) {
		String queryString;

		// fileName is the remote name from UploadItem. Only a null name sends hash, extension and
		// size, so a resumed upload skips hashing the file.
		if (handler.fileName == null)
			queryString = "?hash=" + MediaHelper.computeSha1(file) + "&ext=" + MediaHelper.getExtension(file.getName()) + "&size=" + file.length();
		else
			queryString = "?f_n=" + URLEncoder.encode(handler.fileName);

		handler.requestHandle = this.http.get("http://chatapp.example/upload/getHash.php" + queryString, new HashCheckHandler(this, handler, file, thumbnail));
	}
}
