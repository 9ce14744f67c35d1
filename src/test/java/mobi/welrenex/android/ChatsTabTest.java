/*
 * Tests the chats tab and the chat options menu. A received message must show as one row per chat
 * with the sender's name, the last text and an unread count, which clears once the chat is opened.
 * Block must hide the chat, reopening must offer unblock, and clear must empty the chat. Setup
 * gives each test a new user, a new connected peer and a running service. Small helpers find the
 * tab's list, render its first row, build waitUntil conditions on a row count and open a chat from
 * the tab. Tab updates arrive asynchronously, so every check polls.
 */
package mobi.welrenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.clickButton;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static mobi.welrenex.android.TestAccounts.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;


import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import mobi.welrenex.android.Over.Service.MessageService;
import mobi.welrenex.android.chats.ChatListFragment;

/**
 * J9 the chats tab with a received message (unread count, marked read once the chat shows it) and J10 the chat
 * options block/unblock (with the unblock prompt) and clear; against prosody and the real service.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTabTest {

    Application app;
    XMPPConnection peer;
    String user;
    String peerUser;
    MessageService service;

    @Before
    public void signInAndStartService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = TestAccounts.signInNewUser(app);
        peerUser = TestAccounts.newUser();
        peer = TestAccounts.peer(peerUser, "pw", true);
        service = Robolectric.setupService(MessageService.class);
    }

    @After
    public void stop() {
        service.onDestroy();
        peer.disconnect();
    }

    /** The peer writes a text as a copy of the app does, with its name and screen name. */
    void peerWrites(String text) throws Exception {
        // Addresses the signed-in user's full JID and passes the peer's name and screen name,
        // which the tab shows as "Peer Name".
        TestAccounts.peerWrites(peer, user + "@" + TestAccounts.DOMAIN, text, 0, "Peer Name", "peerscreen");
    }

    static ListView chatsTab(MainActivity main) {
        return (ListView) TestAccounts.fragment(main, ChatListFragment.class).getView().findViewById(R.id.list);
    }

    static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The condition reads the adapter count at each poll, not once, so it sees rows
                // that arrive later.
                return list.getAdapter().getCount() == count;
            }
        };
    }

    static View row(ListView list) {
        // Renders a fresh view from the adapter on each call, so it reflects the current cursor
        // rather than a stale on-screen child.
        return list.getAdapter().getView(0, null, list);
    }

    ChatActivity openFromTab(MainActivity main, ListView list) {
        // The item click carries the row's adapter id, and the started chat must have the peer's
        // full JID as its data.
        list.performItemClick(row(list), 0, list.getAdapter().getItemId(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(peerUser + "@" + TestAccounts.DOMAIN, intent.getDataString());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void receivedMessageShowsUnreadUntilTheChatShowsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = chatsTab(main);
        // The first cursor is kept so the test can check that a reload replacing it also closed
        // it.
        Cursor empty = ((CursorAdapter) list.getAdapter()).getCursor();
        peerWrites("first");
        peerWrites("hello there");
        // Two messages from one peer must land in a single row with an unread count of "2".
        waitUntil("the chat with both messages in the tab", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1
                        && "2".equals(((TextView) row(list).findViewById(R.id.unread_message)).getText().toString());
            }
        });
        View row = row(list);
        assertEquals("Peer Name", ((TextView) row.findViewById(R.id.user_listview_row_text1)).getText().toString());
        assertEquals("hello there", ((TextView) row.findViewById(R.id.user_listview_row_text2)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_message).getVisibility());
        assertTrue("the cursor a reload replaced is closed", empty.isClosed());

        ChatActivity chat = openFromTab(main, list);
        // The opened chat lists both messages, after which the tab row's unread badge must go
        // GONE.
        assertEquals(2, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount());
        waitUntil("the row marked read", new Callable<Boolean>() {
            public Boolean call() {
                return row(list).findViewById(R.id.unread_message).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void blockHidesTheChatAndReopeningOffersUnblockThenClearEmptiesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = chatsTab(main);
        peerWrites("hello there");
        waitUntil("the chat in the tab", rows(list, 1));
        ChatActivity chat = openFromTab(main, list);

        // Block must remove the chat from the tab and show a notice dialog, which is dismissed
        // before the chat is reopened.
        assertTrue(shadowOf(chat).clickMenuItem(R.id.window_chat_options_block));
        waitUntil("the blocked chat to leave the tab", rows(list, 0));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.dismiss();

        // Reopening with a copy of the same intent must show the unblock prompt containing
        // R.string.engel_kaldirma_soru.
        Intent reopen = new Intent(chat.getIntent());
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, reopen).setup().get();
        com.gc.materialdesign.widgets.Dialog prompt = (com.gc.materialdesign.widgets.Dialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(withText(prompt, again.getString(R.string.engel_kaldirma_soru)).isEmpty());
        // Accept unblocks: the chat stays, the tab shows it again and the menu offers "block".
        clickButton(prompt, again.getString(android.R.string.ok));
        assertFalse(again.isFinishing());
        waitUntil("the chat back in the tab", rows(list, 1));
        final ListView messages = (ListView) again.findViewById(R.id.listView);
        // A PopupMenu supplies a Menu so the activity's create and prepare callbacks can run;
        // after unblocking, the block item's title must be R.string.engelle.
        Menu menu = new PopupMenu(again, messages).getMenu();
        again.onCreateOptionsMenu(menu);
        again.onPrepareOptionsMenu(menu);
        assertEquals(again.getString(R.string.engelle), menu.findItem(R.id.window_chat_options_block).getTitle().toString());

        // The single message must be cleared, and the chat must then leave the tab as well.
        assertEquals(1, messages.getAdapter().getCount());
        assertTrue(shadowOf(again).clickMenuItem(R.id.window_chat_options_clear_chat));
        waitUntil("the chat to empty", rows(messages, 0));
        waitUntil("the chat to leave the tab", rows(list, 0));
    }
}
