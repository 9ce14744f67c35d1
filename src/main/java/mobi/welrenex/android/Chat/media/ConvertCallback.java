/*
 * Shell callback for one ffmpeg conversion. It also carries that conversion's data: the caller
 * sets outputPath and the duration, and VideoConverter.convert stores the track matrices it read
 * in result.
 */
package mobi.welrenex.android.Chat.media;

import java.util.List;

import org.ffmpeg.android.ShellUtils;

public abstract class ConvertCallback implements ShellUtils.ShellCallback {
	public List result = null;
	public String outputPath = null;
	public int durationMilliseconds = -1;

	public ConvertCallback(int durationMilliseconds) {
		this.durationMilliseconds = durationMilliseconds;
	}
}
