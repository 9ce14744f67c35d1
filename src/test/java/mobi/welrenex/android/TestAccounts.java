package mobi.welrenex.android;

import android.content.Context;
import android.preference.PreferenceManager;


import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import mobi.welrenex.android.App.AppConfig;
import mobi.welrenex.android.App.MyApplication;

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

}
