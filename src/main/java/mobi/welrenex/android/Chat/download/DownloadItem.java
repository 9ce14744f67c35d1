/*
 * Pairs the local file a download writes to with the server-relative path it fetches.
 */
package mobi.welrenex.android.Chat.download;

public class DownloadItem {
	String localPath = null;
	String remotePath = null;

	public DownloadItem(String localPath, String remotePath) {
		this.localPath = localPath;
		this.remotePath = remotePath;		
	}
}
