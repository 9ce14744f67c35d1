package mobi.welrenex.android;

import android.view.View;

class ChatClearListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatClearListener(final ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(View view) {
        // Writes 0 for this chat's jid through the content resolver, keeps the in-memory copy in
        // step (the menu title and ChatDismissFinishListener read it), then stops auto-scroll.
        ChatActivity.setBlocked(activity.getContentResolver(), activity.jid, 0);
        activity.contact.blocked = false;
        activity.autoScroll = false;
    }
}
