package mobi.welrenex.android.Chat.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.R;
import mobi.welrenex.android.TestAccounts;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.Over.Service.MessageService;

/**
 * J20 calls. The app (its MessageService) is one party; the other is a plain Smack connection in the test that
 * speaks the same wire format: a chat message with the property call=true and CallMessage JSON as its body.
 */
@RunWith(RobolectricTestRunner.class)
// The call's start time and the timer read System.currentTimeMillis(); instrumented, they read Robolectric's clock.
@Config(shadows = CallTest.PlainWallpaperManager.class, instrumentedPackages = {
        "mobi.welrenex.android.Chat.Call.CallConnection", "mobi.welrenex.android.Chat.Call.CallStatusTicker" })
public class CallTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and cannot load on SDK 35; this empty
     * one lets the framework's WallpaperManager run as it is.
     */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaperManager {
    }

    static final String SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n";
    /** The bound of a wait for the call. */
    static final long WAIT_MILLIS = 10000;
    static final String VIDEO_SDP = SDP
            + "m=video 9 UDP/TLS/RTP/SAVPF 100\r\na=mid:video\r\na=sendrecv\r\na=rtpmap:100 VP8/90000\r\n";

    Application app;
    ServiceController<MessageService> service;
    XMPPConnection peer;
    String appJid;
    String peerJid;
    final BlockingQueue<CallMessage> received = new LinkedBlockingQueue<CallMessage>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        appJid = TestAccounts.signInNewUser(app) + "@" + TestAccounts.DOMAIN;
        peer = connectPeer(received);
        peerJid = peer.getUser().split("/")[0];
        ContentValues values = new ContentValues();
        values.put("jid", peerJid);
        values.put("alias", "Peer Friend");
        values.put("is_friend", 1);
        app.getContentResolver().insert(RosterProvider.CONTENT_URI, values);
        service = Robolectric.buildService(MessageService.class).create();
        // An invite is only answered (READY), so it shows the app is online without changing its state.
        send(peer, CallType.AUDIO_INVITE, null);
        expect(CallType.READY);
    }

    @After
    public void tearDown() {
        // A failed test must not leave its call (and the engine's one peer connection) to the next.
        controller().closeCall(false, false);
        service.destroy();
        peer.disconnect();
    }

    /** Incoming voice call: it rings, accept connects and the timer runs, the app's hang-up ends it on both sides. */
    @Test
    public void incomingCallRingsConnectsAndHangsUp() throws Exception {
        playable(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        send(peer, CallType.RING, "" + CallType.AUDIO_INVITE);
        ActivityController<WindowCall> window = openWindow();
        assertStatus(window, app.getString(R.string.sesli_ariyor));
        assertEquals("Peer Friend", ((TextView) window.get().findViewById(R.id.window_call_friend_name)).getText());
        assertEquals(View.VISIBLE, window.get().findViewById(R.id.window_call_ringing_controls).getVisibility());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(controller().ringtonePlayer.isPlaying());
        assertNotNull(notification(1));

        window.get().findViewById(R.id.window_call_ringing_accepted).performClick();
        idle();
        assertEquals(View.VISIBLE, window.get().findViewById(R.id.window_call_connected_controls).getVisibility());
        assertStatus(window, app.getString(R.string.baglaniliyor));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNull(controller().ringtonePlayer);
        assertTrue(expect(CallType.OFFER).content.startsWith("v=0"));
        send(peer, CallType.ANSWER, SDP);
        waitFor(CallEvent.CONNECTED);
        assertStatus(window, "00:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertStatus(window, "00:02");

        window.get().findViewById(R.id.window_call_connected_hangup).performClick();
        window.destroy();
        expect(CallType.HANG_UP);
        assertTrue(controller().idle);
        assertNull(notification(1));
    }

    /** Outgoing video call from the chat menu: the peer answers, the call connects with the camera switch; the
     * peer's hang-up shows ENDED, then the window closes. */
    @Test
    public void outgoingVideoCallFromChatConnectsAndPeerHangsUp() throws Exception {
        playable(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ringback));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(peerJid, "Peer Friend", null, new Intent(app, ChatActivity.class)))
                .setup().get();
        shadowOf(chat).clickMenuItem(R.id.window_chat_options_call);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ActivityController<WindowCall> window = openWindow();
        expect(CallType.VIDEO_INVITE);
        assertTrue(controller().ringtonePlayer.isPlaying());
        send(peer, CallType.READY, null);
        assertEquals("" + CallType.VIDEO_INVITE, expect(CallType.RING).content);
        assertStatus(window, app.getString(R.string.goruntulu_araniyor));

        send(peer, CallType.OFFER, VIDEO_SDP);
        assertTrue(expect(CallType.ANSWER).content.contains("m=video"));
        assertNull(controller().ringtonePlayer);
        waitFor(CallEvent.CONNECTED);
        assertStatus(window, "00:00");
        View cameraSwitch = window.get().findViewById(R.id.camera_switch);
        assertEquals(View.VISIBLE, cameraSwitch.getVisibility());
        cameraSwitch.performClick();
        idle();

        peerHangsUpAndWindowCloses(window);
    }

    /** An incoming call that connected and is then hung up by the peer shows ENDED on its window, which closes. */
    @Test
    public void incomingCallEndedByPeer() throws Exception {
        send(peer, CallType.RING, "" + CallType.AUDIO_INVITE);
        ActivityController<WindowCall> window = openWindow();
        window.get().findViewById(R.id.window_call_ringing_accepted).performClick();
        expect(CallType.OFFER);
        send(peer, CallType.ANSWER, SDP);
        waitFor(CallEvent.CONNECTED);

        peerHangsUpAndWindowCloses(window);
    }

    /** A busy app answers a second caller's invite with HANG_UP; a peer that hangs up on the invite shows busy. */
    @Test
    public void busyOnBothSides() throws Exception {
        controller().handleCallEvent(peerJid, CallType.AUDIO_CALL, null, true);
        ActivityController<WindowCall> window = openWindow();
        expect(CallType.AUDIO_INVITE);

        BlockingQueue<CallMessage> thirdReceived = new LinkedBlockingQueue<CallMessage>();
        XMPPConnection third = connectPeer(thirdReceived);
        try {
            send(third, CallType.AUDIO_INVITE, null);
            expect(thirdReceived, CallType.HANG_UP);
        } finally {
            third.disconnect();
        }

        send(peer, CallType.HANG_UP, null);
        waitFor(CallEvent.BUSY);
        assertStatus(window, app.getString(R.string.mesgul));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(window.get().isFinishing());
        assertTrue(controller().idle);
    }

    /** Nobody answers the ring: after 65 s the caller hangs up, the window closes and the notification goes. */
    @Test
    public void unansweredCallTimesOut() throws Exception {
        controller().handleCallEvent(peerJid, CallType.AUDIO_CALL, null, true);
        ActivityController<WindowCall> window = openWindow();
        expect(CallType.AUDIO_INVITE);
        send(peer, CallType.READY, null);
        expect(CallType.RING);
        assertNotNull(notification(1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertFalse(window.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        expect(CallType.HANG_UP);
        assertTrue(window.get().isFinishing());
        assertNull(notification(1));
    }

    /**
     * Robolectric's MediaPlayer plays a sound it has media info for (3 s long). Only where the loop is short: each
     * loop of a looping player doubles its pending events in Robolectric 4.18.1.
     */
    void playable(Uri sound) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    CallWindowController controller() {
        return service.get().callController;
    }

    XMPPConnection connectPeer(final BlockingQueue<CallMessage> queue) throws Exception {
        String user = TestAccounts.newUser();
        XMPPConnection connection = TestAccounts.peer(user, "pw" + user, true);
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                if (Boolean.TRUE.equals(message.getProperty("call"))) {
                    queue.add(CallMessage.fromJson(message.getBody()));
                }
            }
        }, new PacketTypeFilter(Message.class));
        return connection;
    }

    void send(XMPPConnection from, int type, String content) {
        Message message = new Message(appJid, Message.Type.chat);
        message.setBody(CallMessage.toJson(type, content));
        message.setProperty("call", Boolean.TRUE);
        from.sendPacket(message);
    }

    /** The next signal of the given type from the app; candidates and other signals on the way are skipped. */
    CallMessage expect(int type) throws Exception {
        return expect(received, type);
    }

    CallMessage expect(final BlockingQueue<CallMessage> queue, final int type) throws Exception {
        final CallMessage[] found = new CallMessage[1];
        idle();   // the app's pending work first, as a signal may come from it
        waitUntil("a signal of type " + type, WAIT_MILLIS, false, new Callable<Boolean>() {
            public Boolean call() {
                for (CallMessage message; found[0] == null && (message = queue.poll()) != null; ) {
                    if (message.type == type) {
                        found[0] = message;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    void waitFor(final int state) throws Exception {
        waitUntil("call state " + state, WAIT_MILLIS, false, new Callable<Boolean>() {
            public Boolean call() {
                return controller().callState == state;
            }
        });
        idle();
    }

    /** The call window the service started, created the way Android would. */
    ActivityController<WindowCall> openWindow() throws Exception {
        final Intent[] intent = new Intent[1];
        waitUntil("the call window", WAIT_MILLIS, false, new Callable<Boolean>() {
            public Boolean call() {
                intent[0] = shadowOf(app).getNextStartedActivity();
                return intent[0] != null && WindowCall.class.getName().equals(intent[0].getComponent().getClassName());
            }
        });
        ActivityController<WindowCall> window = Robolectric.buildActivity(WindowCall.class, intent[0]).setup();
        idle();
        return window;
    }

    /** The status line starts with text within a second (the ticker picks a new state up on its next tick). */
    /** The peer hangs up a connected call: the window shows ENDED, closes, and the controller is idle again. */
    void peerHangsUpAndWindowCloses(ActivityController<WindowCall> window) throws Exception {
        send(peer, CallType.HANG_UP, null);
        waitFor(CallEvent.ENDED);
        assertStatus(window, app.getString(R.string.baglanti_sonlandirildi));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(window.get().isFinishing());
        assertTrue(controller().idle);
    }

    void assertStatus(ActivityController<WindowCall> window, String text) {
        TextView status = (TextView) window.get().findViewById(R.id.window_call_status_text);
        for (int i = 0; i < 10 && !String.valueOf(status.getText()).startsWith(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(status.getText() + " is not " + text, String.valueOf(status.getText()).startsWith(text));
    }

    android.app.Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }
}
