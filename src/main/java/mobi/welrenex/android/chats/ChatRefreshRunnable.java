/*
 * Calls ChatListFragment.loadChats. ChatContentObserver posts it to the UI thread for each change
 * notification.
 */
package mobi.welrenex.android.chats;

class ChatRefreshRunnable implements Runnable {
    final ChatContentObserver observer;

    ChatRefreshRunnable(ChatContentObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.chatFragment.loadChats();
    }
}
