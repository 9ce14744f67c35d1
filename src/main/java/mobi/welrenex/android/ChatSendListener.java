package mobi.welrenex.android;

import android.view.View;

/**
 * The send button: sends the typed text and scrolls to the newest message.
 */
class ChatSendListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatSendListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(View view) {
        activity.sendMessage();
        activity.scrollToBottom();
    }
}
