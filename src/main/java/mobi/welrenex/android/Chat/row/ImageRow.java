/*
 * Shows an image message as a picture with a progress ring and an action icon over it. bindImage
 * loads either the thumbnail named in the message JSON or a given file path.
 * ChatRow.updateProgress then sets the ring and icon from the transfer percent, and bindImage
 * scales small pictures up to a fixed box. Tapping the action area shows a spinner and calls
 * handleClick, which, once the transfer is done, clicks the image to open the full picture.
 */
package mobi.welrenex.android.Chat.row;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Chat.messages.ImageMessage;
import mobi.welrenex.android.R;

public class ImageRow extends ChatRow {
    public ChatActivity activity = null;
    View actionView = null;
    public ImageView imageView = null;
    public ImageView actionIcon = null;
    HoloCircularProgressBar progressRing = null;
    ProgressWheel progressWheel = null;

    /**
     * With fullscreenEnabled false the image gets no listener, so the click that handleClick
     * passes on for a completed transfer does nothing.
     */
    public ImageRow(View view, ChatActivity activity, boolean fullscreenEnabled) {
        super(view);
        actionView = view.findViewById(R.id.chatrow_image_action);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);
        actionIcon = (ImageView) view.findViewById(R.id.chatrow_image_action_image);
        imageView = (ImageView) view.findViewById(R.id.chatrow_image);
        progressRing = (HoloCircularProgressBar) view.findViewById(R.id.chatrow_image_progress);
        this.activity = activity;

        actionView.setOnClickListener(actionClickListener);
        if (fullscreenEnabled) {
            imageView.setOnClickListener(imageClickListener);
        }
    }

    public ImageRow(View view, ChatActivity activity) {
        this(view, activity, true);
    }

    /**
     * Uses the screen's horizontal dpi over 160, so at 320 xdpi, 192 dp gives 384 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return Math.round(displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    @Override
    public void bindContent(String imageJson, String messageId, boolean fromMe, String percent) {
        bindImage(imageJson, messageId, fromMe, percent, null);
    }

    public void bindImage(String imageJson, String messageId, boolean fromMe, String percent, String imagePath) {
        // Hides any spinner left over from an earlier tap on this row.
        showProgress(false);
        if (imagePath == null) {
            ImageMessage thumb = ImageMessage.fromJson(imageJson);
            loadImage(thumb.getThumbnail(), imageView);
        } else {
            loadImage(imagePath, imageView);
        }

        updateProgress(percent, fromMe, actionIcon, progressRing);

        imageView.setTag(messageId);
        // The action area is hidden only for a completed message shown from its thumbnail; in
        // every other case it stays tappable and carries the id.
        if (imagePath == null && percent.equals("100")) {
            actionView.setVisibility(View.GONE);
        } else {
            actionView.setTag(messageId);
            actionView.setVisibility(View.VISIBLE);
        }

        if (imageView.getDrawable() != null) {
            // When both sides are under the box, the longer side is stretched to the box and the
            // other keeps the ratio. With a 384 px box, a 200 by 100 picture becomes 384 by 192.
            // Larger pictures fall back to WRAP_CONTENT.
            int thumbMaxSize = dpToPx(192);
            if (imageView.getDrawable().getIntrinsicHeight() < thumbMaxSize && imageView.getDrawable().getIntrinsicWidth() < thumbMaxSize) {
                if (imageView.getDrawable().getIntrinsicHeight() < imageView.getDrawable().getIntrinsicWidth()) {
                    float ratioImg = Float.valueOf(thumbMaxSize) / imageView.getDrawable().getIntrinsicWidth();
                    imageView.getLayoutParams().height = (int) (ratioImg * imageView.getDrawable().getIntrinsicHeight());
                    imageView.getLayoutParams().width = thumbMaxSize;
                } else {
                    float ratioImg = Float.valueOf(thumbMaxSize) / imageView.getDrawable().getIntrinsicHeight();
                    imageView.getLayoutParams().height = thumbMaxSize;
                    imageView.getLayoutParams().width = (int) (ratioImg * imageView.getDrawable().getIntrinsicWidth());
                }
            } else {
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    void showProgress(boolean show) {
        if (show) {
            actionIcon.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            actionIcon.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        }
    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageMessage image = ImageMessage.fromJson(loadMessage(activity, "" + v.getTag()));
            image.openInViewer(activity);
        }
    };

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The spinner stays until the next bind calls showProgress(false).
            showProgress(true);
            handleClick(activity, "" + v.getTag(), imageView);
        }
    };
}
