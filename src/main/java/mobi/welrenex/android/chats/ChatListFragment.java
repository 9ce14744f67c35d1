/*
 * Lists the user's conversations. The roster database is opened with the chat database attached,
 * and loadChats runs one grouped join whose cursor feeds ChatListAdapter. onResume registers a
 * ChatContentObserver on the chat and roster provider URIs and then reloads; onPause unregisters
 * it. A tap opens the chat, and a long press offers block, mute, clear, shortcut and profile
 * actions. onCreateView must run first, because it sets activity, adapter, database and
 * contentResolver, which the later methods use.
 */
package mobi.welrenex.android.chats;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Over.Data.ChatDbHelper;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.Over.Data.RosterDbHelper;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.R;

public class ChatListFragment extends Fragment {



    /**
     * Set in onCreateView and used by the adapter and listeners; it is null until the view is
     * created.
     */
    Activity activity;

    LinearLayout getStartedLayout;

    ListView chatList;

    ChatListAdapter adapter;

    ContentResolver contentResolver;

    /**
     * Queried only by loadChats, where the attached chats table is addressed as d2.chats.
     */
    SQLiteDatabase database;

    String TAG = "CHAT";

    /**
     * Text filter for loadChats. An empty string turns the filter off; any other value is matched
     * as a substring of alias or message.
     */
    String searchQuery = "";

    /**
     * A single observer instance is registered for both URIs, so one unregister call in onPause
     * removes it from both.
     */
    ChatContentObserver observer = new ChatContentObserver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        database = new RosterDbHelper(getActivity()).getReadableDatabase();
        // the chat database is attached as d2 so chats can be joined with the roster
        database.execSQL("attach database ? as d2", new String[]{new ChatDbHelper(getActivity()).getReadableDatabase().getPath()});
        View rootView = inflater.inflate(R.layout.main_fragment_chats, container, false);

        rootView.findViewById(R.id.main_start_chat).setOnClickListener(new StartSearchClickListener(this));

        TextView infoText = (TextView) rootView.findViewById(R.id.info);
        infoText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/chint___.ttf"));

        activity = getActivity();

        getStartedLayout = (LinearLayout) rootView.findViewById(R.id.get_started_text);
        chatList = (ListView) rootView.findViewById(R.id.list);

        chatList.setOnItemClickListener(new ChatItemClickListener(this));


        registerForContextMenu(chatList);

        adapter = new ChatListAdapter(this, activity);

        chatList.setAdapter(adapter);

        contentResolver = activity.getApplicationContext().getContentResolver();


        return rootView;
    }



    /**
     * Counts unread incoming messages for one jid through the chat provider, using ChatActivity's
     * message-type filter. It returns 0 when there is no cursor or no row. The adapter calls it
     * for every bound row.
     */
    final int getUnreadCount(String jid) {
        String[] projection = new String[]{"count(*)"};
        int count = 0;
        String selection = "from_me = 0 AND jid = ? AND read = 0 AND "+ChatActivity.getMsgTypeFilter();
        String[] selectionArgs = new String[]{jid};
        Cursor cursor = activity.getContentResolver().query(ChatProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Maps media message types to a localized placeholder. For example, msgType 2 returns the
     * sent_image string, while 1 or any other unlisted type returns message unchanged, even when
     * it is null.
     */
    public static String getPreviewText(String message, int msgType, Resources res) {

        if (4 == msgType) {
            message = res.getString(R.string.sent_audio);
        } else if (5 == msgType) {
            message = res.getString(R.string.sent_contact);
        } else if (2 == msgType) {
            message = res.getString(R.string.sent_image);
        } else if (6 == msgType) {
            message = res.getString(R.string.sent_position);
        } else if (3 == msgType) {
            message = res.getString(R.string.sent_video);
        } else if (8 == msgType) {
            message = res.getString(R.string.sent_youtube);
        }

        return message;
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        // A menuInfo of another type throws ClassCastException here, and the method returns
        // without building a menu.
        try { info = (AdapterView.AdapterContextMenuInfo) menuInfo; } catch (Exception e) { return;}
        Cursor c = (Cursor) adapter.getItem(info.position);

        String alias = c.getString(c.getColumnIndex("alias"));
        boolean blocked = c.getInt(c.getColumnIndex("block")) == 1;
        boolean muted = c.getInt(c.getColumnIndex("mute")) == 1;
        activity.getMenuInflater().inflate(R.menu.menu_chat, menu);

        // The call option from menu_chat is always hidden in this list.
        menu.findItem(R.id.window_chat_options_call).setVisible(false);
        // The titles follow the row's state, so each item names the action it will perform, such
        // as unmute when muted or unblock when blocked.
        if (muted) {
            menu.findItem(R.id.window_chat_options_close_notification).setTitle(R.string.bildirimleri_ac);

        } else {
            menu.findItem(R.id.window_chat_options_close_notification).setTitle(R.string.bildirimleri_kapat);
        }
        if (blocked) {
            menu.findItem(R.id.window_chat_options_block).setTitle(R.string.engelli_kaldir);
        } else {
            menu.findItem(R.id.window_chat_options_block).setTitle(R.string.engelle);
        }

        menu.setHeaderTitle(alias);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is read again at selection time. The cast assumes the menu came from the
        // chatList registration in onCreateView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Cursor c = (Cursor) adapter.getItem(info.position);
        String jid = c.getString(c.getColumnIndex("jid"));
        String screen_name = c.getString(c.getColumnIndex("screen_name"));
        String alias = c.getString(c.getColumnIndex("alias"));

        boolean blocked = c.getInt(c.getColumnIndex("block")) == 1;
        boolean muted = c.getInt(c.getColumnIndex("mute")) == 1;

        switch (item.getItemId()) {
            case R.id.window_chat_options_block:
                // The titles were chosen from these same flags, so flipping them performs what the
                // menu offered. The values 1 and 0 are what the block and mute columns hold.
                blocked = !blocked;
                ChatActivity.setBlocked(getActivity().getContentResolver(), jid, blocked ? 1 : 0);
                break;
            case R.id.window_chat_options_clear_chat:
                ChatActivity.deleteChatHistory(getActivity().getContentResolver(), jid);
                break;
            case R.id.window_chat_options_close_notification:
                muted = !muted;
                ChatActivity.setMuted(getActivity().getContentResolver(), jid, muted ? 1 : 0);
                break;
            case R.id.window_chat_options_create_shortcuts:
                ChatActivity.loadAvatar(getActivity(), jid, alias, screen_name);
                break;
            case R.id.window_chat_options_information:
                ChatActivity.openTwitterProfile(getActivity(), jid);
                break;
        }
        // Returns true for every item, including ids not handled above, so the selection is
        // consumed here.
        return true;
    }

    /**
     * Builds one row per jid, newest t1._id first. With max(t1._id), SQLite takes the other t1
     * columns from each chat's newest row, so the row shows the last message. Blocked contacts
     * and chats without a roster entry are left out by the where clause and the inner JOIN.
     */
    public void loadChats() {

        // Blocked contacts are excluded even while searching. The filter text is appended right
        // after "t1.", so it must begin with a chats column name.
        String where = " where t2.block <> 1 and t1."+ChatActivity.getMsgTypeFilter();
        String[] selectionArgs = null;
        if (!"".equals(searchQuery)) {
            where+=" and (t2.alias like ? or t1.message like ?)";
            // The search text becomes a bound LIKE pattern; for example, "ann" becomes "%ann%".
            // Any % or _ the user types keeps its wildcard meaning.
            String pattern = "%"+searchQuery+"%";
            selectionArgs = new String[]{pattern, pattern};
        }

        // Table and column names are filled in by String.format. Only the search patterns are
        // passed as bound arguments.
        String query  = String.format("select t1.*, max(t1._id), t2.%s, t2.%s, t2.%s, t2.%s from d2.%s t1 "+
                "JOIN %s t2 ON t1.%s = t2.%s %s GROUP BY t1.%s order by t1.%s desc", "alias", "screen_name",
                "mute", "block", "chats", "roster", "jid",
                "jid", where, "jid", "_id");

        Cursor cursor = database.rawQuery(query, selectionArgs);
        // changeCursor also closes the previous cursor.
        adapter.changeCursor(cursor);

        // The get-started view appears whenever the result is empty, including when a search
        // matches nothing.
        if (cursor.getCount() == 0) {
            getStartedLayout.setVisibility(View.VISIBLE);
        } else {
            getStartedLayout.setVisibility(View.GONE);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        contentResolver.unregisterContentObserver(observer);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true for notifyForDescendants also reports changes on child URIs under each
        // content URI.
        contentResolver.registerContentObserver(ChatProvider.CONTENT_URI, true, observer);
        contentResolver.registerContentObserver(RosterProvider.CONTENT_URI, true, observer);
        // Reloading here picks up changes made while the observer was unregistered.
        loadChats();
    }

}
