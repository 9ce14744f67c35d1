/*
 * Runs MessageService under Robolectric against a live XMPP server, with extra accounts logged in
 * as peers through TestAccounts, and checks what the service does on the wire, in the chat and
 * roster providers, in notifications and in alarms. Each test signs the app in and creates the
 * service through start, which keeps the ServiceController in a field so tearDown can destroy it.
 * The service's effects arrive after the call that triggers them, so the helpers share one
 * pattern: a Callable that queries a provider or the connection and is retried by waitUntil until
 * it is true or WAIT_MILLIS (15 s) runs out. appJid is set only by startOnline, so it stays null
 * in the test that calls start directly.
 */
package mobi.welrenex.android.Over.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.Over.xmpp.ConnectionState;
import mobi.welrenex.android.TestAccounts;

/** J6, J7, J8 (send) and J12: the real MessageService against the real XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /** This class's bound of a wait. */
    static final long WAIT_MILLIS = 15000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Null until start runs; tearDown destroys only a service that was created, so a test failing
     * before start leaves nothing to clean up.
     */
    private ServiceController<MessageService> controller;
    /**
     * Bare jid of the signed-in app account; peers address messages to it and the tests match the
     * service's packets and rows by it.
     */
    private String appJid;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** J6: a failed login schedules the reconnect alarm; the alarm logs in; the status-bar icon follows the setting. */
    @Test
    public void reconnectAlarmLogsInAndStatusIconFollowsSetting() throws Exception {
        TestAccounts.startServers();
        String user = TestAccounts.newUser();
        TestAccounts.signIn(app, user, "pw");   // not yet registered on the server: the login fails
        // Set before the service is created, so it starts with the status-bar icon on and a
        // foreground notification exists for the assert below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_status_bar_icon", true).commit();
        final MessageService service = start();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Both conditions are needed: the flag shows the service decided to reconnect, the
        // scheduled alarm shows it actually registered one with the alarm manager.
        waitUntil("the reconnect alarm", WAIT_MILLIS, false, new Callable<Boolean>() {
            public Boolean call() {
                return service.reconnectScheduled.get() && alarms.peekNextScheduledAlarm() != null;
            }
        });
        // While waiting for the alarm, the connection remains DISCONNECTED.
        assertEquals(ConnectionState.DISCONNECTED, service.connection.getConnectionState());

        // Logging in once as this user from the peer side makes the account exist with password
        // pw; disconnecting frees it for the service's own login.
        TestAccounts.peer(user, "pw", true).disconnect();
        // Firing the alarm Robolectric recorded sends its pending intent, which runs the service's
        // reconnect as an expiring alarm would.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        awaitOnline(service);

        // Turning the setting off while the service runs must drop the foreground notification;
        // idle runs pending main-looper tasks so the service reacts before the check.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_status_bar_icon", false).commit();
        idle();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** J7: an incoming message is stored and notified under the sender's name (tap opens its chat); a muted sender's is stored silently. */
    @Test
    public void incomingMessageStoredAndNotifiedUnlessMuted() throws Exception {
        final MessageService service = startOnline();
        String aUser = TestAccounts.newUser();
        String bUser = TestAccounts.newUser();
        XMPPConnection a = TestAccounts.peer(aUser, "pa", true);
        XMPPConnection b = TestAccounts.peer(bUser, "pb", true);
        try {
            final String aJid = aUser + "@" + TestAccounts.DOMAIN;
            final String bJid = bUser + "@" + TestAccounts.DOMAIN;
            ChatContactStore.saveContact(resolver, ChatContactStore.createContact("bob", "Bob", bJid), bJid);
            // Bob is saved and muted before any message is sent, and the wait confirms the service
            // picked the mute up, so his message cannot race ahead of it.
            ChatActivity.setMuted(resolver, bJid, 1);
            waitUntil("the muted contact", WAIT_MILLIS, false, new Callable<Boolean>() {
                public Boolean call() {
                    return service.mutedContacts.contains(bJid);
                }
            });

            // Bob writes first; had muting failed, his notification would also be posted and the
            // single-notification check below would fail.
            TestAccounts.peerWrites(b, appJid, "psst", 0, "Bob", "bob");
            // Waiting for each row before the next send shows Bob's muted message is still stored,
            // only without a notification.
            awaitRow(bJid, 0, "psst");
            TestAccounts.peerWrites(a, appJid, "hello", 0, "Alice", "alice");
            awaitRow(aJid, 0, "hello");
            final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            final List<Notification> posted = new ArrayList<Notification>();
            // The list is rebuilt on every poll from the manager's current notifications, so stale
            // entries from a previous poll never count.
            waitUntil("the notification", WAIT_MILLIS, false, new Callable<Boolean>() {
                public Boolean call() {
                    posted.clear();
                    for (Notification n : shadowOf(manager).getAllNotifications()) {
                        if ((n.flags & Notification.FLAG_ONGOING_EVENT) == 0) {   // not the status-bar icon
                            posted.add(n);
                        }
                    }
                    return !posted.isEmpty();
                }
            });
            assertEquals(1, posted.size());
            assertEquals("Alice", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals(aJid, shadowOf(posted.get(0).contentIntent).getSavedIntent().getDataString());   // tap opens the chat
            // Alice's screen name alice was stored from her message alone, since no contact was
            // saved for her beforehand.
            assertEquals("alice", ChatActivity.loadContact(app, aJid).screenName);
        } finally {
            // Peers are disconnected in finally so a failed assertion still closes their
            // connections.
            a.disconnect();
            b.disconnect();
        }
    }

    /**
     * J8 (send half): a text sent through the service reaches the peer and its row becomes sent with the packet id,
     * then delivered and read as the peer reports them (the status ticks);
     * the first message asks the peer for a subscription, and once the peer accepts, the peer is a friend (J12).
     */
    @Test
    public void sentTextReachesPeerAndRowIsSent() throws Exception {
        startOnline();
        String aUser = TestAccounts.newUser();
        XMPPConnection a = TestAccounts.peer(aUser, "pa", true);
        try {
            String aJid = aUser + "@" + TestAccounts.DOMAIN;
            // The collector is created before sending so the message cannot arrive before anything
            // listens for it.
            PacketCollector collector = a.createPacketCollector(new PacketTypeFilter(Message.class));
            MyApplication.messageService.sendMessage(aJid, "hi there", 0);
            // nextResult blocks up to 10 s and returns null on timeout, which the next assertion
            // turns into a failure.
            Message got = (Message) collector.nextResult(10000);
            assertNotNull(got);
            assertEquals("hi there", got.getBody());
            // getFrom carries a resource after a slash, e.g. "user@domain/res"; only the bare part
            // "user@domain" is compared with appJid.
            assertEquals(appJid, got.getFrom().split("/")[0]);
            awaitRow(aJid, 1, "hi there");
            // One cursor for the app's own row to this peer (from_me = 1) is kept open across all
            // three waits and requeried on each poll.
            final Cursor row = resolver.query(ChatProvider.CONTENT_URI, new String[] { "read", "pid" },
                    "jid = ? and from_me = 1", new String[] { aJid }, null);
            MessageEventManager events = new MessageEventManager(a);
            try {
                // sent, then the peer's delivered and displayed events: ticks 1, 2, 4
                for (final int tick : new int[] { 1, 2, 4 }) {
                    // Tick 1 comes from sending alone, so nothing is sent for it; ticks 2 and 4
                    // each follow one event from the peer, and waiting after each event shows the
                    // row reached each value in turn.
                    if (tick == 2) {
                        // Events refer to the packet id of the received message, which the service
                        // must have stored as pid to match them to this row, as checked after the
                        // loop.
                        events.sendDeliveredNotification(got.getFrom(), got.getPacketID());
                    } else if (tick == 4) {
                        events.sendDisplayedNotification(got.getFrom(), got.getPacketID());
                    }
                    waitUntil("tick " + tick, WAIT_MILLIS, false, new Callable<Boolean>() {
                        public Boolean call() {
                            row.requery();
                            return row.moveToFirst() && row.getInt(0) == tick;
                        }
                    });
                }
                assertEquals(got.getPacketID(), row.getString(1));
            } finally {
                row.close();
            }
            // Friendship is awaited last, after the ticks, since it comes from the subscription
            // exchange the first message started.
            awaitFriend(aJid);
        } finally {
            a.disconnect();
        }
    }

    /** J12: a subscription request is approved and the requester becomes a friend. */
    @Test
    public void subscribeRequestApprovedAndFriendSet() throws Exception {
        startOnline();
        String aUser = TestAccounts.newUser();
        XMPPConnection a = TestAccounts.peer(aUser, "pa", true);
        try {
            final String aJid = aUser + "@" + TestAccounts.DOMAIN;
            // Filtering on the app's jid as sender ignores presences from anyone else.
            PacketCollector collector = a.createPacketCollector(
                    new AndFilter(new PacketTypeFilter(Presence.class), new FromContainsFilter(appJid)));
            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(appJid);
            a.sendPacket(subscribe);

            // The roster row turning friend is awaited first; the loop then reads past any other
            // presence types until the subscribed answer arrives, failing if 10 s pass with
            // nothing.
            awaitFriend(aJid);
            Presence answer;
            do {
                answer = (Presence) collector.nextResult(10000);
                assertNotNull(answer);
            } while (answer.getType() != Presence.Type.subscribed);
        } finally {
            a.disconnect();
        }
    }

    /**
     * Only runs onCreate through the controller and is the one place that sets controller, so
     * tearDown destroys exactly what was created.
     */
    private MessageService start() {
        controller = Robolectric.buildService(MessageService.class).create();
        return controller.get();
    }

    /**
     * Signs in before creating the service, the same order the first test uses, and records the
     * bare jid in appJid for later filters and asserts.
     */
    private MessageService startOnline() throws Exception {
        appJid = TestAccounts.signInNewUser(app) + "@" + TestAccounts.DOMAIN;
        MessageService service = start();
        awaitOnline(service);
        return service;
    }

    /**
     * Requires both the service's own state ONLINE and a live connection, so a state left ONLINE
     * after a drop does not pass.
     */
    private void awaitOnline(final MessageService service) throws Exception {
        waitUntil("the service online", WAIT_MILLIS, false, new Callable<Boolean>() {
            public Boolean call() {
                return service.connection.getConnectionState() == ConnectionState.ONLINE
                        && service.connection.isConnected();
            }
        });
    }

    /**
     * Counting exactly one row also fails on duplicate roster rows for the jid, not only on a
     * missing friend flag; the cursor is closed on every poll.
     */
    private void awaitFriend(final String jid) throws Exception {
        waitUntil(jid + " a friend", WAIT_MILLIS, false, new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = resolver.query(RosterProvider.CONTENT_URI, new String[] { "_id" },
                        "jid = ? and is_friend = 1", new String[] { jid }, null);
                try {
                    return c.getCount() == 1;
                } finally {
                    c.close();
                }
            }
        });
    }

    /**
     * fromMe is passed as a string argument, so 0 or 1 matches the stored column; the same text
     * stored twice makes the count 2 and the wait runs out.
     */
    private void awaitRow(final String jid, final int fromMe, final String message) throws Exception {
        waitUntil("the row " + message, WAIT_MILLIS, false, new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = resolver.query(ChatProvider.CONTENT_URI, new String[] { "_id" },
                        "jid = ? and from_me = ? and message = ?",
                        new String[] { jid, String.valueOf(fromMe), message }, null);
                try {
                    return c.getCount() == 1;
                } finally {
                    c.close();
                }
            }
        });
    }
}
