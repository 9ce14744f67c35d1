/*
 * Opens a tapped YouTube message: the tag is reloaded as message JSON through the row, parsed and
 * handed to openInYoutube.
 */
package mobi.welrenex.android.Chat.row;

import android.view.View;

import mobi.welrenex.android.Chat.messages.YoutubeMessage;

class YoutubeClickListener implements View.OnClickListener {
	final YoutubeRow row;

	YoutubeClickListener(YoutubeRow row) {
		this.row = row;
	}

	@Override
	public void onClick(View v) {
		// The tag is the message id that YoutubeRow.bindContent stores on the item view, the view
		// this listener is attached to.
		String tag = "" + v.getTag();
		String json = this.row.loadMessage(this.row.context, tag);
		YoutubeMessage message = YoutubeMessage.fromJson(json);
		message.openInYoutube(this.row.context);
    }
}
