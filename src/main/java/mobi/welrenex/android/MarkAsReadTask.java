package mobi.welrenex.android;

import android.content.ContentValues;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Over.Data.ChatProvider;

/**
 * Marks one shown incoming row as read (read = 1) and tells the sender. The managed cursor then
 * requeries and the row is no longer reported.
 */
class MarkAsReadTask implements Runnable {
    final ChatActivity activity;
    final int rowId;
    final String packetId;

    MarkAsReadTask(ChatActivity chatActivity, int rowId, String packetId) {
        activity = chatActivity;
        this.rowId = rowId;
        this.packetId = packetId;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        activity.getContentResolver().update(ChatProvider.CONTENT_URI, values, "_id = ?",
                new String[] { String.valueOf(rowId) });
        if (MyApplication.messageService != null && packetId != null) {
            MyApplication.messageService.sendDisplayed(activity.jid, packetId);
        }
    }
}
