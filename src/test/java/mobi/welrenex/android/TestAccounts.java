package mobi.welrenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;


import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import mobi.welrenex.android.App.AppConfig;
import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.Over.Service.InfoPacketExtension;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Test support: starts the servers the app talks to (stubs/start-servers.sh, once per JVM), makes chat accounts
 * on the XMPP server and stores a signed-in session the way sign-in does; the waits, peer messages and look-ups
 * the tests share.
 */
public final class TestAccounts {

    public static final String DOMAIN = "chatservice.example";
    /** The usual bound of a wait. */
    public static final long WAIT_MILLIS = 20000;
    private static boolean started;

    private TestAccounts() {
    }

    public static synchronized void startServers() throws Exception {
        if (!started) {
            Process p = new ProcessBuilder("bash", "stubs/start-servers.sh").inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("stubs/start-servers.sh failed");
            }
            started = true;
        }
    }

    /** A new account name in the app's form: "0" + a numeric id. */
    public static String newUser() {
        return "0" + (System.nanoTime() % 1000000000000L);
    }

    /** Registers user/password on the XMPP server (in-band registration) and returns a logged-in connection. */
    public static XMPPConnection peer(String user, String password, boolean register) throws Exception {
        startServers();
        ConnectionConfiguration config = new ConnectionConfiguration(DOMAIN, 5222);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        if (register) {
            new AccountManager(connection).createAccount(user, password);
        }
        connection.login(user, password, "test");
        return connection;
    }

    /** Stores a configured session for jid user@DOMAIN with the given password and reloads the app's settings. */
    public static void signIn(Context context, String user, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("jid", user + "@" + DOMAIN)
                .putString("pswd", password)
                .putString("twitter_oauth_token", "token-" + user)
                .putString("twitter_oauth_token_secret", password)
                .putString("twitter_screen_name", "user" + user)
                .putString("twitter_name", "User " + user)
                .putBoolean("twitter_profile_configured", true)
                .commit();
        MyApplication.settings = AppConfig.create(context);
    }

    /** Registers a new account on the XMPP server and signs the app in as it (password "pw" + user); returns the user. */
    public static String signInNewUser(Context context) throws Exception {
        String user = newUser();
        peer(user, "pw" + user, true).disconnect();
        signIn(context, user, "pw" + user);
        return user;
    }

    /**
     * Signs a seeded Twitter user of the stand-in in as the app does (consumer keys from info.php, OAuth
     * request_token, authorize as screenName, access_token, then the token verify call that makes the chat account),
     * stores that session and reloads the app's settings. Returns the access token.
     */
    public static AccessToken signInTwitter(Context context, String screenName) throws Exception {
        startServers();
        JSONObject keys = new JSONObject(read(new URL("http://info.example/twitter/info.php"))).getJSONObject("result");
        Twitter twitter = new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(keys.getString("consumer_key"))
                .setOAuthConsumerSecret(keys.getString("consumer_secret")).build()).getInstance();
        RequestToken requestToken = twitter.getOAuthRequestToken("test://t4joauth");
        HttpURLConnection authorize = (HttpURLConnection) new URL(requestToken.getAuthorizationURL()
                + "&screen_name=" + screenName).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String location = authorize.getHeaderField("Location");
        AccessToken token = twitter.getOAuthAccessToken(requestToken,
                Uri.parse(location).getQueryParameter("oauth_verifier"));
        JSONObject user = new JSONObject(read(new URL("https://chatservice.example/twitter/?oauth_access_token="
                + token.getToken() + "&oauth_access_token_secret=" + token.getTokenSecret()))).getJSONObject("result");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("jid", user.getString("id") + "@" + DOMAIN)
                .putString("pswd", token.getTokenSecret())
                .putString("twitter_oauth_token", token.getToken())
                .putString("twitter_oauth_token_secret", token.getTokenSecret())
                .putString("twitter_consumer_key", keys.getString("consumer_key"))
                .putString("twitter_consumer_secret", keys.getString("consumer_secret"))
                .putString("twitter_screen_name", user.getString("screen_name"))
                .putString("twitter_name", user.getString("name"))
                .putBoolean("twitter_profile_configured", true)
                .commit();
        MyApplication.settings = AppConfig.create(context);
        return token;
    }

    /** Sends a peer's message to the app, again while the server bounces it because the app is not online yet. */
    public static void sendWhenOnline(XMPPConnection from, org.jivesoftware.smack.packet.Message message) throws Exception {
        org.jivesoftware.smack.PacketCollector bounces = from.createPacketCollector(
                new org.jivesoftware.smack.filter.MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.error));
        try {
            for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
                from.sendPacket(message);
                if (bounces.nextResult(500) == null) {
                    return;
                }
            }
            throw new AssertionError("the app did not come online");
        } finally {
            bounces.cancel();
        }
    }

    /**
     * The peer writes to the app as a copy of the app does: a chat message with the msg_type property and, when name
     * is not null, the InfoExtension with the sender's name and screen name; sent again while the server bounces it.
     */
    public static void peerWrites(XMPPConnection peer, String to, String body, int type, String name, String screenName)
            throws Exception {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(body);
        message.setProperty("msg_type", type);
        if (name != null) {
            message.addExtension(new InfoPacketExtension(name, screenName));
        }
        sendWhenOnline(peer, message);
    }

    /** The body of the next message of the given msg_type in the peer's collector (what the app sent the peer). */
    public static String nextFromApp(final PacketCollector collector, final int type) throws Exception {
        final String[] body = new String[1];
        waitUntil("a message of type " + type, WAIT_MILLIS, true, new Callable<Boolean>() {
            public Boolean call() {
                Message message = (Message) collector.pollResult();
                if (message != null && Integer.valueOf(type).equals(message.getProperty("msg_type"))) {
                    body[0] = message.getBody();
                }
                return body[0] != null;
            }
        });
        return body[0];
    }

    /** The column of the newest row of the chat with jid, sent (fromMe 1) or received (0), or null. */
    public static String chatColumn(Context context, String jid, String column, int fromMe) {
        Cursor c = context.getContentResolver().query(ChatProvider.CONTENT_URI, new String[] { column },
                "jid = ? AND from_me = ?", new String[] { jid, "" + fromMe }, "_id DESC");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** A file the stand-in server holds under the remote name (an upload). */
    public static byte[] download(String remoteName) throws Exception {
        return bytes(new URL("http://chatapp.example/u_files/" + remoteName));
    }

    /** The fragment of the given class that MainActivity shows. */
    public static <T> T fragment(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown views of the dialog whose text contains text. */
    public static ArrayList<View> withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Taps the dialog's button with the text. */
    public static void clickButton(Dialog dialog, String text) {
        for (View view : withText(dialog, text)) {
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls the condition for up to WAIT_MILLIS, idling the main looper in between. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        waitUntil(what, WAIT_MILLIS, false, condition);
    }

    /**
     * Polls the condition for up to millis. In between it idles the main looper, or with oneTaskAtATime runs its due
     * tasks one at a time, so that a stream of messages (upload progress) cannot carry the app past the point the
     * test waits for before it acts.
     */
    public static void waitUntil(String what, long millis, boolean oneTaskAtATime, Callable<Boolean> condition)
            throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            if (!oneTaskAtATime) {
                Thread.sleep(50);
                looper.idle();
            } else if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
    }

    private static String read(URL url) throws Exception {
        return new String(bytes(url), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

}
