package mobi.welrenex.android.Chat.row;

import android.view.View;
import android.widget.TextView;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Chat.messages.VideoMessage;
import mobi.welrenex.android.R;

public class VideoRow extends ImageRow {
	TextView durationView = null;

	View.OnClickListener clickListener = new VideoClickListener(this);

	public VideoRow(View itemView, ChatActivity c) {
		super(itemView, c, false);

		durationView = (TextView) itemView.findViewById(R.id.chatrow_videoDuration);
		this.imageView.setOnClickListener(clickListener);
	}

	@Override
	public void bindContent(String row, String id, boolean selected, String status) {
		VideoMessage message = VideoMessage.fromJson(row);
		durationView.setText(message.getDurationText());

		super.bindImage(row, id, selected, status, message.getThumbnail());
	}
}
