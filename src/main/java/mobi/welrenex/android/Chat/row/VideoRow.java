/*
 * Chat row for a video message. bindContent parses the JSON once to set the duration label, then
 * passes the JSON, the thumbnail and the message state to ImageRow's bindImage. Taps on the image
 * open the video through VideoClickListener.
 */
package mobi.welrenex.android.Chat.row;

import android.view.View;
import android.widget.TextView;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Chat.messages.VideoMessage;
import mobi.welrenex.android.R;

public class VideoRow extends ImageRow {
	TextView durationView = null;

	/**
	 * Field initializers run after super() and before the constructor body, so the listener exists
	 * when it is attached below.
	 */
	View.OnClickListener clickListener = new VideoClickListener(this);

	public VideoRow(View itemView, ChatActivity activity) {
		super(itemView, activity, false);

		durationView = (TextView) itemView.findViewById(R.id.chatrow_videoDuration);
		// imageView comes from ImageRow and is set up by the super call.
		this.imageView.setOnClickListener(clickListener);
	}

	@Override
	public void bindContent(String videoJson, String messageId, boolean fromMe, String percent) {
		VideoMessage message = VideoMessage.fromJson(videoJson);
		durationView.setText(message.getDurationText());

		super.bindImage(videoJson, messageId, fromMe, percent, message.getThumbnail());
	}
}
