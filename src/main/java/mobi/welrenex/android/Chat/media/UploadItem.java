/*
 * One queued upload: the source file, plus an optional part file and remote name that describe an
 * upload to resume.
 */
package mobi.welrenex.android.Chat.media;

import java.io.File;

public class UploadItem {
	public UploadItem(File file) {
		this.file = file;
	}

	public UploadItem(File file, File partFile, String remoteName) {
		this.file = file;
		this.partFile = partFile;
		this.remoteName = remoteName;
	}

	public File file = null;
	/**
	 * The one-argument constructor leaves both null. checkHash then sends the file's hash instead
	 * of a name, and progress uses the library's totals.
	 */
	File partFile = null;
	String remoteName = null;
}
