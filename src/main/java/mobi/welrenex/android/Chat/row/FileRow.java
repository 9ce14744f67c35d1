/*
 * Shows a location message. bindContent parses the location JSON, loads the stored map image file
 * into the thumbnail with Glide, and shows the address only when it is non-empty. The frame is
 * tagged with the message id.
 */
package mobi.welrenex.android.Chat.row;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import mobi.welrenex.android.Chat.messages.LocationMessage;
import mobi.welrenex.android.R;

public class FileRow extends ChatRow {
    Context context = null;
    TextView detailView = null;
    ImageView thumbView = null;
    FrameLayout frame = null;

    public FileRow(View view, Context context) {
        super(view);
        thumbView = (ImageView) view.findViewById(R.id.chatrow_image);
        detailView = (TextView) view.findViewById(R.id.chatrow_detail);
        frame = (FrameLayout) view;
        frame.setOnClickListener(clickListener);
        this.context = context;
    }

    @Override
    public void bindContent(String locJson, String messageId, boolean fromMe, String percent) {
        LocationMessage location = LocationMessage.fromJson(locJson);

        Glide.with(context).load(Uri.fromFile(new File(location.getMapImagePath())).toString()).into(thumbView);
        frame.setTag(messageId);

        if (location.getAddress() != null && !location.getAddress().equals("")) {
            detailView.setText(location.getAddress());
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap reads the full message from the provider by the frame's tag and opens the
            // location screen for it.
            LocationMessage.fromJson(loadMessage(context, "" + v.getTag())).openLocationActivity(context);
        }
    };
}
