package mobi.welrenex.android;

import android.view.View;

/**
 * Cancel in the unblock prompt: closes the chat.
 */
class ChatCloseListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatCloseListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
