/*
 * Shared set-up for the chat screen tests. openChat signs a new user into the app and connects a
 * second account as the peer over Smack. It stores that peer as a friend in the roster provider,
 * starts MessageService and opens ChatActivity on the peer. Subclasses must call openChat from
 * their own set-up before using any field. The After method then stops the service and disconnects
 * the peer.
 */
package mobi.welrenex.android.Chat;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.Over.Service.MessageService;
import mobi.welrenex.android.R;
import mobi.welrenex.android.TestAccounts;

/** The chat screen tests' set-up: a signed-in app with its service, and an open chat with a peer who is a friend. */
abstract class ChatWithFriend {

    final Application app = RuntimeEnvironment.getApplication();
    XMPPConnection peer;
    String appJid;
    String peerJid;
    /**
     * The collector is created before the service starts, so it queues every chat message the app
     * sends to the peer from the first one on.
     */
    PacketCollector fromApp;
    MessageService service;
    ChatActivity chat;
    ListView list;

    /** Signs in, starts the service, opens the chat with a peer who is a friend. */
    void openChat() throws Exception {
        appJid = TestAccounts.signInNewUser(app) + "@" + TestAccounts.DOMAIN;
        peer = TestAccounts.peer(TestAccounts.newUser(), "pw", true);
        peerJid = peer.getUser().split("/")[0];
        fromApp = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ContentValues friend = new ContentValues();
        friend.put("jid", peerJid);
        friend.put("alias", "Peer");
        friend.put("is_friend", 1);
        // The friend row is stored before the service starts and the chat opens, so both find the
        // peer in the roster on their first query.
        app.getContentResolver().insert(RosterProvider.CONTENT_URI, friend);
        // setupService runs the service's create and start-command steps, as a started service
        // would get them.
        service = Robolectric.setupService(MessageService.class);
        chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(peerJid, "Peer", "peer", new Intent(app, ChatActivity.class))).setup().get();
        list = (ListView) chat.findViewById(R.id.listView);
    }

    @After
    public void tearDown() {
        // service is set only after the peer has connected, so a non-null service also means peer
        // can be disconnected.
        if (service != null) {
            service.onDestroy();
            peer.disconnect();
        }
    }
}
