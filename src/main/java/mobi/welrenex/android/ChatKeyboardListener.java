package mobi.welrenex.android;

import android.view.View;

/**
 * The add button: shows the attachment menu (state 1), which is kept expanded while hidden.
 */
class ChatKeyboardListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatKeyboardListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(View view) {
        activity.setMenuState(1);
    }
}
