package mobi.welrenex.android.Chat.media;

import java.io.File;

public class UploadItem {
	public UploadItem(File file) {
		this.file = file;
	}

	public UploadItem(File file, File thumbnail, String hash) {
		this.file = file;
		this.thumbnail = thumbnail;
		this.hash = hash;
	}

	public File file = null;
	File thumbnail = null;
	String hash = null;
}
