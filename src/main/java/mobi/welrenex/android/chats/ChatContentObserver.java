/*
 * Reloads the chat list on the UI thread whenever a watched URI changes. With a null handler,
 * onChange runs on whatever thread delivers the notification.
 */
package mobi.welrenex.android.chats;

import android.database.ContentObserver;

class ChatContentObserver extends ContentObserver {
    final ChatListFragment chatFragment ;

    public ChatContentObserver(ChatListFragment chatFragment) {
        super(null);
        this.chatFragment = chatFragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        chatFragment.activity.runOnUiThread(new ChatRefreshRunnable(this));
    }
}
