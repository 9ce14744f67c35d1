/*
 * Opens a tapped video message in a player. The view's tag is passed to the row's loadMessage, and
 * the returned JSON is parsed into a VideoMessage.
 */
package mobi.welrenex.android.Chat.row;

import android.view.View;

import mobi.welrenex.android.Chat.messages.VideoMessage;

class VideoClickListener implements View.OnClickListener {
	final VideoRow row;

	VideoClickListener(VideoRow row) {
		this.row = row;
	}

	@Override
	public void onClick(View v) {
		// Concatenating with "" turns a null tag into "null" instead of throwing.
		String tag = "" + v.getTag();
		String json = this.row.loadMessage(this.row.activity, tag);
		VideoMessage message = VideoMessage.fromJson(json);
		message.openInPlayer(this.row.activity);
	}
}
