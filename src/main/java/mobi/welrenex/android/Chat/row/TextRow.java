/*
 * Binds a text message into a reused emoji-capable text view, choosing the left or right bubble
 * and text color by sender, then applying the chat text size from application settings.
 */
package mobi.welrenex.android.Chat.row;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.rockerhieu.emojicon.EmojiconTextView;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.R;

/**
 * Plain text row. The view itself is the bubble.
 */
public class TextRow extends ChatRow {
    EmojiconTextView textView = null;
    Context context;

    public TextRow(View view, Context context) {
        super(view);
        // The root view must be an EmojiconTextView, or this cast throws ClassCastException.
        textView = (EmojiconTextView) view;
        this.context = context;
    }

    @Override
    public void bindContent(String textMessage, String messageId, boolean fromMe, String percent) {
        Resources resources = context.getResources();

        // Both branches set background and color, since a reused row would otherwise keep the
        // previous message's style.
        if (!fromMe) {
            textView.setBackgroundResource(R.mipmap.msg_bubble_left);
            textView.setTextColor(resources.getColor(R.color.colorWhite));
        } else {
            textView.setBackgroundResource(R.mipmap.msg_bubble_right);
            textView.setTextColor(resources.getColor(R.color.colorBlack54));
        }

        textView.setText(textMessage);
        // The size set in settings is in sp, so it follows the system font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MyApplication.settings.chatTextSize);
    }
}
