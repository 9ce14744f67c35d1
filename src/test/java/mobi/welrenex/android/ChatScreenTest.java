/*
 * Tests the chat screen against a live peer connection and a running MessageService. It covers
 * sending text by button or by Enter, the copy and delete context menu, pausing and resuming the
 * chat while the service stops and restarts, and switching between voice messages. Before each
 * test a new user signs in, a new peer account connects and the service starts; after each test
 * the service is destroyed and the peer disconnects. openChat, send and chooseFromContextMenu wrap
 * the view steps the tests share. Results are read on the peer through a packet collector or
 * polled in the list adapter, since delivery happens asynchronously.
 */
package mobi.welrenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import mobi.welrenex.android.Chat.messages.AudioMessage;
import mobi.welrenex.android.Over.Data.ChatProvider;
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
        TestAccounts.signInNewUser(app);
        peerUser = TestAccounts.newUser();
        peer = TestAccounts.peer(peerUser, "pw", true);
        // setupService runs the service's create lifecycle, and @After destroys whichever instance
        // this field holds.
        service = Robolectric.setupService(MessageService.class);
    }

    @After
    public void stop() {
        service.onDestroy();
        peer.disconnect();
    }

    /** Opens the chat with the intent ChatActivity.startChat builds (a bare id gets the one domain). */
    ChatActivity openChat() {
        // A plain Activity acts as the caller, so the intent startChat fires can be read from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.startChat(from, peerUser, "Peer", "peerscreen", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A bare user id gains "@" plus DOMAIN; for example, "u1" becomes "u1@" followed by the
        // domain.
        assertEquals(peerUser + "@" + TestAccounts.DOMAIN, intent.getDataString());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Types text (null: keeps what is typed) and taps the send button, which shows once there is text. */
    void send(ChatActivity chat, String text) {
        EditText input = (EditText) chat.findViewById(R.id.window_chat_message_text);
        // With null, the field keeps what earlier steps typed, such as the emoji and the appended
        // text.
        if (text != null)
            input.setText(text);
        View send = chat.findViewById(R.id.message_send);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // An emptied field shows the chat took the text.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void textWithAnEmojiIsSentByButtonOrEnterShownAndReceived() throws Exception {
        // Enter-to-send is committed before openChat, so the setting is already in place when the
        // screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("chat_enter_send_key", true).commit();
        // The collector is created before anything is sent, so no message can pass before it
        // listens.
        PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = openChat();
        final ListView list = (ListView) chat.findViewById(R.id.listView);
        // New accounts mean the chat starts with no rows.
        assertEquals(0, list.getAdapter().getCount());
        EditText input = (EditText) chat.findViewById(R.id.window_chat_message_text);

        // The emoji button swaps in the panel; a tapped emoji is typed into the field; Back closes the panel.
        chat.findViewById(R.id.window_chat_emoticon_controller).performClick();
        idle();
        ViewGroup panel = (ViewGroup) chat.findViewById(R.id.emojicons);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ArrayList<View> smiley = new ArrayList<View>();
        // Finds the emoji's view by its text; the click goes to its parent grid at position 0,
        // which types the emoji into the field.
        panel.findViewsWithText(smiley, "\uD83D\uDE00", View.FIND_VIEWS_WITH_TEXT);
        ((GridView) smiley.get(0).getParent()).performItemClick(smiley.get(0), 0, 0);
        // While the panel is open, Back must be consumed (true) and must hide the panel instead of
        // leaving the screen.
        assertTrue(chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());

        // The field now holds the emoji followed by " hello peer ", and the body arrives trimmed
        // as the emoji plus " hello peer".
        input.append(" hello peer ");
        send(chat, null);
        // nextResult waits up to 20 000 ms and returns null on timeout, which the next assertion
        // reports.
        Message message = (Message) received.nextResult(20000);
        assertNotNull("peer got nothing", message);
        assertEquals("\uD83D\uDE00 hello peer", message.getBody());

        // With Enter-to-send on, Enter sends and leaves the field empty.
        input.setText("by enter");
        // Both key down and key up are dispatched, as in a real press, and the field must be empty
        // right afterwards.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("", input.getText().toString());
        message = (Message) received.nextResult(20000);
        assertNotNull("peer got nothing", message);
        assertEquals("by enter", message.getBody());

        // Two sent rows are expected; the Enter message is at position 1, and its text is the
        // first child of the row's layout.
        waitUntil("the sent rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("by enter", ((TextView) ((ViewGroup) row.findViewById(R.id.chatrow_ui_layout)).getChildAt(0)).getText().toString());
    }

    @Test
    public void contextMenuCopiesAndDeletesAMessage() throws Exception {
        ChatActivity chat = openChat();
        final ListView list = (ListView) chat.findViewById(R.id.listView);
        send(chat, "copy me");
        waitUntil("the sent row", new Callable<Boolean>() {
            public Boolean call() {
                // The child count is checked too, because the context menu is opened on child view
                // 0, which needs a laid-out row and not only an adapter entry.
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });

        chooseFromContextMenu(list, R.id.window_chat_contextmenu_copy_text);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put the message body into the first item of the primary clip.
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chooseFromContextMenu(list, R.id.window_chat_contextmenu_delete);
        // Delete removes the row asynchronously, so the test polls until the adapter is empty.
        waitUntil("the row to go", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    /** The chat pauses while the service is stopped, and resumes once it runs again. */
    @Test
    public void chatPausesWhileTheServiceIsStopped() {
        // Builds the chat straight from buildChatIntent, stops the service before pause and starts
        // a new one before resume; the test passes when neither lifecycle step throws.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(peerUser, "Peer", null, new Intent(app, ChatActivity.class))).setup();
        service.onDestroy();
        chat.pause();
        // Reassigning the field means @After destroys the running instance.
        service = Robolectric.setupService(MessageService.class);
        chat.resume();
    }

    /** Playing another voice message releases the shared player of the paused one and plays the new one. */
    @Test
    public void playingAnotherVoiceMessageReleasesThePausedPlayer() {
        // Every data source reports a duration of 5000 ms and no preparation delay, so playback
        // starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Two voice rows are inserted straight into the provider as the user's own (from_me 1), at
        // 100 percent and with msg_type "4".
        for (String name : new String[] { "first.au", "second.au" }) {
            ContentValues values = new ContentValues();
            values.put("jid", peerUser + "@" + TestAccounts.DOMAIN);
            values.put("from_me", 1);
            values.put("message", new AudioMessage(app).setPathAndMeasure(new File(app.getFilesDir(), name).getPath()).toJson());
            values.put("msg_type", "4");
            values.put("percent", "100");
            values.put("date", System.currentTimeMillis());
            app.getContentResolver().insert(ChatProvider.CONTENT_URI, values);
        }
        ChatActivity chat = openChat();
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // Play on row 0, then a second tap on the same control pauses it before row 1 is started.
        View play = list.getAdapter().getView(0, null, list).findViewById(R.id.chatrow_audioController);
        play.performClick();
        // The reference is kept because the chat's mediaPlayer field is replaced when the other
        // message plays.
        MediaPlayer first = chat.mediaPlayer;
        assertTrue(first.isPlaying());
        play.performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.chatrow_audioController).performClick();
        assertTrue(chat.mediaPlayer.isPlaying());
        // The paused player must be released, so its shadow reaches END while the new player
        // plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    /** Long-press on the first row: the activity builds the menu, shown as a dialog; taps the item. */
    static void chooseFromContextMenu(ListView list, int itemId) {
        // showContextMenuForChild returns true only if a menu was built; Robolectric shows it as a
        // dialog whose adapter holds MenuItem objects.
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        ListAdapter adapter = items.getAdapter();
        // Finds the item by id and clicks it, then idles so its handler runs. If no item matches,
        // the test fails with the id.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((android.view.MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no menu item " + itemId);
    }
}
