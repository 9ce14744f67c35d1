package mobi.welrenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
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

/** J8 send from the chat screen, J11 the message context menu; against prosody and the real service. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    Application app;
    XMPPConnection peer;
    String peerUser;
    MessageService service;

    @Before
    public void signInAndStartService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String user = TestAccounts.newUser();
        TestAccounts.peer(user, "pw" + user, true).disconnect();
        peerUser = TestAccounts.newUser();
        peer = TestAccounts.peer(peerUser, "pw", true);
        TestAccounts.signIn(app, user, "pw" + user);
        service = Robolectric.setupService(MessageService.class);
    }

    @After
    public void stop() {
        service.onDestroy();
        peer.disconnect();
    }

    /** Opens the chat with the intent ChatActivity.startChat builds (a bare id gets the one domain). */
    ChatActivity openChat() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.startChat(from, peerUser, "Peer", "peerscreen", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(peerUser + "@" + TestAccounts.DOMAIN, intent.getDataString());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting for " + what);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void send(ChatActivity chat, String text) {
        EditText input = (EditText) chat.findViewById(R.id.window_chat_message_text);
        input.setText(text);
        View send = chat.findViewById(R.id.message_send);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void typedTextIsSentShownAndReceived() throws Exception {
        PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = openChat();
        final ListView list = (ListView) chat.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());

        send(chat, "  hello peer ");

        Message message = (Message) received.nextResult(20000);
        assertNotNull("peer got nothing", message);
        assertEquals("hello peer", message.getBody());
        waitUntil("the sent row", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("hello peer", ((TextView) ((android.view.ViewGroup) row.findViewById(R.id.chatrow_ui_layout)).getChildAt(0)).getText().toString());
    }

    @Test
    public void contextMenuCopiesAndDeletesAMessage() throws Exception {
        ChatActivity chat = openChat();
        final ListView list = (ListView) chat.findViewById(R.id.listView);
        send(chat, "copy me");
        waitUntil("the sent row", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });

        chooseFromContextMenu(list, R.id.window_chat_contextmenu_copy_text);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chooseFromContextMenu(list, R.id.window_chat_contextmenu_delete);
        waitUntil("the row to go", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    /** Long-press on the first row: the activity builds the menu, shown as a dialog; taps the item. */
    static void chooseFromContextMenu(ListView list, int itemId) {
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((android.view.MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + itemId);
    }
}
