/*
 * Robolectric tests that drive MainActivity's settings tab by tapping its preference rows, then
 * check what the app does with each change. Before every test, signIn gives a fresh signed-in user
 * and a running MessageService, and stop() destroys that service afterwards. The tests reach a
 * preference only through openSettings and click, so each row is tapped through the list as a user
 * would tap it. The first test also connects a second account as a chat peer, which is
 * disconnected even when an assertion fails.
 */
package mobi.welrenex.android.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.FirstStart.SplashScreenActivity;
import mobi.welrenex.android.MainActivity;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.Over.Service.MessageService;
import mobi.welrenex.android.Preference.Settings.ContactUsPreference;
import mobi.welrenex.android.Preference.Settings.SettingsActivity;
import mobi.welrenex.android.R;
import mobi.welrenex.android.TestAccounts;

/** J25 settings tab (tone and wallpaper through their pickers), J5 logout, J28 contact us / FAQ / rate; the settings tab as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Application app;
    /**
     * The signed-in user's name from TestAccounts.signInNewUser. The tests append "@" and
     * TestAccounts.DOMAIN to get the JID a peer sends to.
     */
    String user;
    /**
     * Started in signIn. The first test checks its foreground notification and the message
     * notification it posts.
     */
    MessageService service;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = TestAccounts.signInNewUser(app);
        // Robolectric's setupService creates the service and calls its onCreate, so it is already
        // running when a test opens MainActivity.
        service = Robolectric.setupService(MessageService.class);
    }

    @After
    public void stop() {
        // Every test builds its own service in signIn, so this test's service is destroyed here
        // rather than left to the next test.
        service.onDestroy();
    }

    /** The settings tab of a signed-in MainActivity. */
    public static SettingsFragment openSettings(MainActivity main) {
        // idle() runs before the lookup, so work queued while MainActivity was set up has finished
        // and the tab's fragment can be found.
        idle();
        return TestAccounts.fragment(main, SettingsFragment.class);
    }

    /** Taps the preference's row in the list, as a user does. */
    public static void click(ListView list, Preference preference) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row is matched by identity, so it must hold this very Preference object. The
            // position comes from the adapter because it need not match the preference's place
            // among its siblings.
            if (adapter.getItem(i) == preference) {
                // A null view is enough, since the list looks the item up by position. idle() then
                // lets any dialog or started activity that the click causes appear before the
                // caller checks for it.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no row for " + preference.getKey());
    }

    /** J25: each setting changed on the tab changes what the service and the chat screen do. */
    @Test
    public void changedSettingsReachServiceAndChat() throws Exception {
        // A second, new account on the other side of the chat. It receives the message sent with
        // Enter and later sends the reply that must raise a notification.
        String peerUser = TestAccounts.newUser();
        XMPPConnection peer = TestAccounts.peer(peerUser, "pw", true);
        try {
            final String peerJid = peerUser + "@" + TestAccounts.DOMAIN;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SettingsFragment settings = openSettings(main);
            ListView list = settings.getListView();
            // These are the summaries before any change, so the later summary assertion shows that
            // the LED choice really changed it.
            assertEquals("Normal", settings.findPreference("chat_text_size").getSummary());
            assertEquals("Varsayılan", settings.findPreference("led_light").getSummary());
            assertEquals("Resimler, Ses kayıtları", settings.findPreference("mobile_data").getSummary().toString());

            // Status-bar icon off: the service drops its foreground notification.
            assertNotNull(shadowOf(service).getLastForegroundNotification());
            click(list, settings.findPreference("show_status_bar_icon"));
            assertTrue(shadowOf(service).isForegroundStopped());

            // LED off, picked from the list dialog.
            click(list, settings.findPreference("led_light"));
            // The next assertion expects item 0 of the dialog to be the off choice and its summary
            // text.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
            assertEquals("Kapalı", settings.findPreference("led_light").getSummary());

            // A tone picked in the ringtone picker; the wallpaper pick after it must leave it as it is.
            click(list, settings.findPreference("new_message_notify_tone"));
            // getNextStartedActivityForResult removes the intent it returns, so the later call for
            // the wallpaper pick gets the gallery intent, not this one.
            Intent tonePick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, tonePick.getAction());
            Uri tone = Uri.parse("content://media/internal/audio/media/7");
            // The picked tone URI is delivered as the picker's result, and the notification's
            // sound at the end of the test must equal it.
            shadowOf(main).receiveResult(tonePick, Activity.RESULT_OK,
                    new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

            // Enter sends; a wallpaper picked from the gallery.
            click(list, settings.findPreference("chat_enter_send_key"));
            click(list, settings.findPreference("chat_wallpaper"));
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // A real 4 by 4 PNG in the cache directory, so the picked file URI points at an image
            // that can be decoded.
            File image = new File(app.getCacheDir(), "wall.png");
            FileOutputStream out = new FileOutputStream(image);
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            // The choice is kept as the URI string in the static MyApplication.settings, which the
            // chat screen built below can read.
            assertEquals(Uri.fromFile(image).toString(), MyApplication.settings.chatWallpaper);

            // A roster row for the peer, so the chat and the notification can show the alias
            // "Peer" that the title assertion expects.
            ContentValues contact = new ContentValues();
            contact.put("jid", peerJid);
            contact.put("alias", "Peer");
            contact.put("screen_name", "peer");
            app.getContentResolver().insert(RosterProvider.CONTENT_URI, contact);

            // startChat needs an activity to start from. Robolectric only records the started
            // intent, so ChatActivity is then built from that intent by hand.
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ChatActivity.startChat(from, peerJid, "Peer", "peer", null);
            ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup();
            assertEquals(View.VISIBLE, chat.get().findViewById(R.id.wallpaper).getVisibility());
            // The collector is made before the message is sent, because a collector only gathers
            // packets that arrive after it exists.
            PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
            EditText input = (EditText) chat.get().findViewById(R.id.window_chat_message_text);
            input.setText("sent by enter");
            // Only the key-down event is sent, so with Enter set to send, that event alone has to
            // send the text.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // Waits up to 20000 ms. On timeout nextResult gives null, which the next assertion
            // reports.
            Message message = (Message) received.nextResult(20000);
            assertNotNull("Enter sent nothing", message);
            assertEquals("sent by enter", message.getBody());
            // The chat screen is torn down first, so the peer's reply arrives while no chat is
            // open.
            chat.pause().stop().destroy();

            Message reply = new Message(user + "@" + TestAccounts.DOMAIN, Message.Type.chat);
            reply.setBody("reply");
            peer.sendPacket(reply);
            final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The reply travels over the network and the service handles it on its own, so the
            // test polls for a posted notification instead of checking once.
            waitUntil("the message notification", new Callable<Boolean>() {
                public Boolean call() {
                    return !shadowOf(manager).getAllNotifications().isEmpty();
                }
            });
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("Peer", notification.extras.getString(Notification.EXTRA_TITLE));
            // The LED choice made from the dialog shows here: the lights flag must be clear.
            assertEquals(0, notification.flags & Notification.FLAG_SHOW_LIGHTS);
            assertEquals(tone, notification.sound);
        } finally {
            peer.disconnect();
        }
    }

    /** J5: logout (after the confirm dialog) clears the account and the data, and MainActivity then opens sign-in. */
    @Test
    public void logoutClearsAccountAndOpensSignIn() {
        // One roster row and one chat row with the same values, plus a sent count of 3. The zero
        // counts after logout then show that the data was cleared, not merely absent.
        ContentResolver resolver = app.getContentResolver();
        ContentValues row = new ContentValues();
        row.put("jid", "042@" + TestAccounts.DOMAIN);
        resolver.insert(RosterProvider.CONTENT_URI, row);
        resolver.insert(ChatProvider.CONTENT_URI, row);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sent_message_count", 3).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(main);
        // The summary is the literal "@user" followed by the user name; for example, "abc" gives
        // "@userabc".
        assertEquals("@user" + user, settings.findPreference("oturumu_kapat").getSummary());
        click(settings.getListView(), settings.findPreference("oturumu_kapat"));
        // Clicking the row only opens the confirm dialog; logout runs once its positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("jid", null));
        assertFalse(MyApplication.settings.hasPassword);
        assertNull(MyApplication.settings.twitterOauthToken);
        assertFalse(MyApplication.settings.twitterProfileConfigured);
        assertEquals(0, MyApplication.settings.sentMessageCount);
        assertEquals(0, resolver.query(RosterProvider.CONTENT_URI, null, null, null, null).getCount());
        assertEquals(0, resolver.query(ChatProvider.CONTENT_URI, null, null, null, null).getCount());
        assertTrue(main.isFinishing());

        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Built from the restart intent with no account left, the new MainActivity hands over to
        // SplashScreenActivity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** J28: FAQ opens the page in SettingsActivity, rate opens the store, contact us opens its form. */
    @Test
    public void faqRateAndContactUsOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(main);
        ListView list = settings.getListView();

        click(list, settings.findPreference("sikca_sorulan_sorular"));
        Intent faq = shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch the FAQ intent, so SettingsActivity is built from it. The
        // WebView shadow reports the last URL the view was asked to load.
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, faq).setup().get();
        assertEquals("http://support.example/FAQ/",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.sikca_sorulan_sorular), page.getSupportActionBar().getTitle());

        click(list, settings.findPreference("magzada_puan_verin"));
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());

        click(list, settings.findPreference("bize_ulasin"));
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactUsPreference.class.getName(), contact.getComponent().getClassName());
        // Built from the intent the contact row started, since Robolectric records that intent
        // without opening the form.
        ContactUsPreference form = Robolectric.buildActivity(ContactUsPreference.class, contact).setup().get();
        View send = form.findViewById(R.id.buttonflat);
        // The form is tapped as opened, with nothing filled in.
        send.performClick();
        assertFalse(send.isEnabled());
    }
}
