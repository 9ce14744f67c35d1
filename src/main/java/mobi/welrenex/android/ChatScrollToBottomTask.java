package mobi.welrenex.android;

/**
 * Posted to the list by scrollToBottom: selects the last row.
 */
class ChatScrollToBottomTask implements Runnable {
    final ChatActivity activity;

    ChatScrollToBottomTask(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void run() {
        activity.messageList.setSelection(activity.adapter.getCount() - 1);
    }
}
