/*
 * Chat row that shows a shared YouTube link as a bubble with a thumbnail, the URL and an optional
 * title. bindContent picks the bubble side and text colour by sender, stores the message id as the
 * item view's tag, and fills the views from the parsed JSON. YoutubeClickListener later reads that
 * tag to reload the message and open it.
 */
package mobi.welrenex.android.Chat.row;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.welrenex.android.Chat.messages.YoutubeMessage;
import mobi.welrenex.android.R;

public class YoutubeRow extends ChatRow {
    private View itemView = null;
    private TextView urlView = null;
    private TextView nameView = null;
    private ImageView imageView = null;
    Context context = null;
    /**
     * The listener is created before context is assigned, but it reads row.context only on a
     * click, and by then the constructor has set it.
     */
    public View.OnClickListener clickListener = new YoutubeClickListener(this);

    public YoutubeRow(View itemView, Context context) {
        super(itemView);

        this.itemView = itemView;
        this.urlView = (TextView) itemView.findViewById(R.id.chatrow_youtube_url);
        this.nameView = (TextView) itemView.findViewById(R.id.chatrow_youtube_name);
        this.imageView = (ImageView) itemView.findViewById(R.id.chatrow_youtube_image);

        // The whole bubble is clickable, not only the thumbnail.
        this.itemView.setOnClickListener(clickListener);
        this.context = context;
    }

    /**
     * Resources.getColor(int) is deprecated, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void bindContent(String youtubeJson, String messageId, boolean fromMe, String percent) {
        // Both branches set the background and both text colours, so a row that is bound again
        // keeps none of its previous message's style.
        if (!fromMe) {
            this.itemView.setBackgroundResource(R.mipmap.msg_bubble_left);

            int color = resources.getColor(R.color.colorWhite);
            this.nameView.setTextColor(color);
            this.urlView.setTextColor(color);
        } else {
            this.itemView.setBackgroundResource(R.mipmap.msg_bubble_right);

            int color = resources.getColor(R.color.colorBlack54);
            this.nameView.setTextColor(color);
            this.urlView.setTextColor(color);
        }

        YoutubeMessage message = YoutubeMessage.fromJson(youtubeJson);
        // YoutubeClickListener reads this tag to load the message again.
        this.itemView.setTag(messageId);

        // A null or empty path clears the image. decodeFile returns null for a file it cannot
        // decode, so that case also leaves the image empty.
        if (message.getThumbnail() != null && !message.getThumbnail().equals(""))
            imageView.setImageBitmap(BitmapFactory.decodeFile(message.getThumbnail()));
        else
            imageView.setImageBitmap(null);

        urlView.setText(message.getUrl());

        // getTitle() must not return null here. An empty title uses GONE, so the name view takes
        // no space in the bubble.
        if (message.getTitle().equals("")) {
            nameView.setText(null);
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setText(message.getTitle());
            nameView.setVisibility(View.VISIBLE);
        }
    }
}
