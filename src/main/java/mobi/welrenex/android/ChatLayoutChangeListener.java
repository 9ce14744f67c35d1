package mobi.welrenex.android;

import android.view.View;

/**
 * When the list gets shorter (keyboard or emoji panel opened) while the last row was on screen,
 * scrolls back to the last row.
 */
class ChatLayoutChangeListener implements View.OnLayoutChangeListener {
    final ChatActivity activity;

    ChatLayoutChangeListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom < oldBottom && activity.autoScroll)
            activity.scrollToBottom();
    }
}
