/*
 * Opens the conversation for a tapped chat row, passing that row's jid, alias and screen name to
 * ChatActivity.startChat.
 */
package mobi.welrenex.android.chats;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import mobi.welrenex.android.ChatActivity;

class ChatItemClickListener implements AdapterView.OnItemClickListener {
    final ChatListFragment chatFragment;

    ChatItemClickListener(ChatListFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, final int position, long id) {
        // getItem moves the adapter's shared cursor to this position, so the columns read next
        // belong to the tapped row.
        Cursor cursor = (Cursor) chatFragment.adapter.getItem(position);
        String alias = cursor.getString(cursor.getColumnIndex("alias"));
        String screen_name = cursor.getString(cursor.getColumnIndex("screen_name"));
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        ChatActivity.startChat(chatFragment.activity, jid, alias, screen_name, null);


    }
}
