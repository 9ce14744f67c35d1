package mobi.welrenex.android;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;


import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mobi.welrenex.android.App.AppConfig;
import mobi.welrenex.android.App.MyApplication;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Test support: starts the servers the app talks to (stubs/start-servers.sh, once per JVM), makes chat accounts
 * on the XMPP server and stores a signed-in session the way sign-in does.
 */
public final class TestAccounts {

    public static final String DOMAIN = "chatservice.example";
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

    private static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

}
