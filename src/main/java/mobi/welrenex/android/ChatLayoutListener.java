package mobi.welrenex.android;

import android.view.ViewTreeObserver;

/**
 * Every layout pass re-checks the keyboard, which sizes the emoji panel and shows it once the
 * keyboard has gone.
 */
class ChatLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatActivity activity;

    ChatLayoutListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onGlobalLayout() {
        activity.updateKeyboardState();
    }
}
