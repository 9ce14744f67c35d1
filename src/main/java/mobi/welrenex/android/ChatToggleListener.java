package mobi.welrenex.android;

import android.view.View;

/**
 * The emoji button: closes the emoji panel when it is shown, otherwise swaps the keyboard for it.
 */
class ChatToggleListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatToggleListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.emoticonPanelShown)
            activity.hideEmoticonPanel();
        else
            activity.toggleEmoticonKeyboard();
    }
}
