package mobi.welrenex.android;

import android.database.Cursor;
import android.widget.AbsListView;

/**
 * Keeps autoScroll true while the last row is on screen, and loads a bigger page of older
 * messages when the list comes to rest at its top row while the chat has more rows.
 */
class ChatScrollListener implements AbsListView.OnScrollListener {
    final ChatActivity activity;

    ChatScrollListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
                && activity.countMessages(null) > activity.adapter.getCount()) {
            activity.messageCount = activity.adapter.getCount();
            activity.updatePaging();

            // The old cursor came from managedQuery, so the activity must let go of it before
            // changeCursor closes it.
            activity.stopManagingCursor(activity.adapter.getCursor());
            Cursor cursor = activity.queryMessages();
            activity.adapter.changeCursor(cursor);
            // Keeps the row that was on top in place above the rows just added.
            activity.messageList.setSelection(cursor.getCount() - activity.messageCount);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.autoScroll = (firstVisibleItem + visibleItemCount >= totalItemCount);
    }
}
