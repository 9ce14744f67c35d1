/*
 * Opens the block list and the usage statistics screens the way a user would, through the settings
 * tab of a freshly built MainActivity, and checks what each screen shows and changes. Before each
 * test, signIn creates a new account and starts MessageService with setupService, and stop
 * destroys it afterwards, so the statistics test can send through MyApplication.messageService.
 * openFromSettings returns the intent the settings entry started, and the test then builds the
 * target activity from it. addContact writes roster rows straight into RosterProvider to give the
 * block list something to show.
 */
package mobi.welrenex.android.Preference.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.MainActivity;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.Over.Service.MessageService;
import mobi.welrenex.android.R;
import mobi.welrenex.android.TestAccounts;
import mobi.welrenex.android.chats.SettingsFragment;
import mobi.welrenex.android.chats.SettingsTest;

/** J26 block list, J27 usage statistics; both opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class BlockListAndStatisticsTest {

    Application app;
    String user;
    MessageService service;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = TestAccounts.signInNewUser(app);
        service = Robolectric.setupService(MessageService.class);
    }

    @After
    public void stop() {
        // onDestroy is called directly because no controller is kept for this service.
        service.onDestroy();
    }

    /** Opens the settings entry's screen from a signed-in MainActivity and returns the intent it started. */
    Intent openFromSettings(String key) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = SettingsTest.openSettings(main);
        SettingsTest.click(settings.getListView(), settings.findPreference(key));
        // getNextStartedActivity consumes the intent, so each call opens its own screen instead of
        // returning an earlier one.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Writes the row directly through RosterProvider, bypassing the service; screen_name is the
     * lower-cased alias, e.g. "Blocked" gives "blocked", and block 1 marks the contact blocked.
     */
    static void addContact(String jid, String alias, int block) {
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("alias", alias);
        values.put("screen_name", alias.toLowerCase());
        values.put("block", block);
        RuntimeEnvironment.getApplication().getContentResolver().insert(RosterProvider.CONTENT_URI, values);
    }

    /** J26: the block list shows only blocked contacts; accepting the prompt unblocks one and it leaves the list. */
    @Test
    public void unblockFromBlockList() throws Exception {
        String blockedJid = "0111@" + TestAccounts.DOMAIN;
        addContact(blockedJid, "Blocked", 1);
        addContact("0222@" + TestAccounts.DOMAIN, "Friend", 0);

        BlockActivity activity = Robolectric.buildActivity(BlockActivity.class, openFromSettings("block_contacts"))
                .setup().get();
        final ListView list = activity.listView;
        // Two contacts exist but only one row shows, so the list leaves out the contact whose
        // block is 0.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Blocked", ((TextView) row.findViewById(R.id.user_listview_row_text1)).getText().toString());
        // The second line is the stored screen name with an @ prefix.
        assertEquals("@blocked", ((TextView) row.findViewById(R.id.user_listview_row_text2)).getText().toString());

        // The row click raises a dialog whose OK button the next line presses.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        TestAccounts.clickButton(ShadowDialog.getLatestDialog(), app.getString(android.R.string.ok));
        // The provider already shows the contact unblocked right after OK, but the list may
        // refresh later, hence the wait.
        assertFalse(ChatActivity.loadContact(app, blockedJid).blocked);
        waitUntil("the row to leave the list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    /** J27: one sent and one received message are counted by the service, shown, then reset. */
    @Test
    public void statisticsCountedShownAndReset() throws Exception {
        String peerUser = TestAccounts.newUser();
        XMPPConnection peer = TestAccounts.peer(peerUser, "pw", true);
        try {
            PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
            // The peer must receive "one" before replying, so the sent count is settled before the
            // incoming one starts.
            MyApplication.messageService.sendMessage(peerUser + "@" + TestAccounts.DOMAIN, "one", 0);
            assertNotNull(received.nextResult(20000));
            // Addressed to the app's bare jid as a chat message, so the service handles it as
            // incoming.
            Message reply = new Message(user + "@" + TestAccounts.DOMAIN, Message.Type.chat);
            reply.setBody("two!");
            peer.sendPacket(reply);
            // The counts live on MyApplication.settings and change only as the service handles
            // each message, so they are polled.
            waitUntil("both counts", new Callable<Boolean>() {
                public Boolean call() {
                    return MyApplication.settings.sentMessageCount == 1 && MyApplication.settings.comingMessageCount == 1;
                }
            });
        } finally {
            peer.disconnect();
        }

        StatisticsPreference screen = Robolectric.buildActivity(StatisticsPreference.class,
                openFromSettings("kullanim_istatistikleri")).setup().get();
        StatisticsFragment stats = (StatisticsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("1 mesaj", stats.findPreference("gonderilen_mesaj_sayisi").getSummary());
        assertEquals("1 mesaj", stats.findPreference("alinan_mesaj_sayisi").getSummary());
        // The byte totals are the body lengths: "one" is 3 characters sent and "two!" is 4
        // received.
        assertEquals("3 Byte", stats.findPreference("toplam_gonderilen_veri").getSummary());
        assertEquals("4 Byte", stats.findPreference("toplam_alinan_veri").getSummary());
        // Before any reset, the last-reset summary ends with the never string.
        assertTrue(stats.findPreference("istatistikleri_sifirla").getSummary().toString()
                .endsWith(app.getString(R.string.never)));

        SettingsTest.click(stats.getListView(), stats.findPreference("istatistikleri_sifirla"));
        // Only the positive button resets; idle then lets the summaries refresh on the main looper
        // before they are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0 mesaj", stats.findPreference("gonderilen_mesaj_sayisi").getSummary());
        assertEquals("0 Byte", stats.findPreference("toplam_alinan_veri").getSummary());
        assertEquals(0, MyApplication.settings.sentMessageCount);
        assertEquals(0, MyApplication.settings.comingMessageCount);
        // The reset records a positive time, replacing the never shown before it.
        assertTrue(MyApplication.settings.resetStatisticsTime > 0);
    }
}
