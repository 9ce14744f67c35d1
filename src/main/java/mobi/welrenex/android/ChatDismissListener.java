package mobi.welrenex.android;

import android.content.DialogInterface;

/**
 * The notice shown after blocking went away: rebuilds the options menu so it offers "unblock".
 */
class ChatDismissListener implements DialogInterface.OnDismissListener {
    final ChatActivity activity;

    ChatDismissListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.supportInvalidateOptionsMenu();
    }
}
