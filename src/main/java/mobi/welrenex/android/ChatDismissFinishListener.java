package mobi.welrenex.android;

import android.content.DialogInterface;

/**
 * The unblock prompt went away: the chat stays open only if the user unblocked the contact
 * (ChatClearListener clears contact.blocked).
 */
class ChatDismissFinishListener implements DialogInterface.OnDismissListener {
    final ChatActivity activity;

    ChatDismissFinishListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.contact.blocked)
            activity.finish();
    }
}
