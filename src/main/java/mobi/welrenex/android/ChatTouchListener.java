package mobi.welrenex.android;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the message field closes the emoji panel. Returns false so the field still takes focus
 * and opens the keyboard.
 */
class ChatTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    ChatTouchListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (activity.emoticonPanelShown)
            activity.hideEmoticonPanel();
        return false;
    }
}
