/*
 * Drives sign-in end to end under Robolectric. The splash screen's button starts authorization,
 * the test plays the user's part on the authorize page or as the other app's result, and then it
 * checks the default shared preferences, the roster provider and the next activity started. The
 * web test goes on through the profile screen into MainActivity, so one method covers sign-in,
 * first Save and start-up in order. The second test shows that a rejected token leaves no jid and
 * starts nothing. setUp starts the servers before each test and caches the application and its
 * preferences, which most assertions read.
 */
package mobi.welrenex.android.FirstStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import mobi.welrenex.android.MainActivity;
import mobi.welrenex.android.Over.Data.RosterProvider;
import mobi.welrenex.android.R;
import mobi.welrenex.android.TestAccounts;

/**
 * J2 sign-in with Twitter (web page route; app route with a token the server did not issue), J3 the first
 * profile screen's Save with the block-list import, J4 version check and profile refresh at start; against the
 * stand-in backend/Twitter and prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the activities built below have the servers to reach.
        TestAccounts.startServers();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void webSignInThenSaveImportsBlocksAndOpensTabs() throws Exception {
        // no Twitter app on this device: its authorize activity does not resolve, so the web page is used
        shadowOf(app).checkActivities(true);
        // Built after checkActivities(true), so when the splash screen tries to start the other
        // app's authorize screen it cannot resolve; the second test skips that call and so takes
        // the app route.
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final WebView webView = (WebView) splash.findViewById(R.id.webView);
        splash.findViewById(R.id.btn_layout).performClick();
        // The click returns before any page URL is loaded, so the test polls for it instead of
        // reading it at once.
        waitUntil("the authorize page", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(webView).getLastLoadedUrl() != null;
            }
        });

        // the page loads and shows; the user picks dave_ocean on it; the WebView hands the redirect to its client
        String url = shadowOf(webView).getLastLoadedUrl();
        // Robolectric's WebView loads nothing and calls no client callbacks, so the test calls
        // onPageFinished itself; only after that is the WebView expected to be visible.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Instead of rendering the page, the test fetches the same URL over HTTP with
        // screen_name=dave_ocean appended as the user's choice; redirects are not followed so the
        // callback URL can be read from the 302's Location header.
        HttpURLConnection page = (HttpURLConnection) new URL(url + "&screen_name=dave_ocean").openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String location = page.getHeaderField("Location");
        int colon = location.indexOf(':');
        // the WebView gives URLs with the scheme in lower case
        location = location.substring(0, colon).toLowerCase() + location.substring(colon);
        // True means the client handles the callback itself instead of letting the WebView load
        // it; sign-in then finishes later, hence the wait below.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));

        final ShadowActivity splashShadow = shadowOf(splash);
        waitUntil("the profile screen", new Callable<Boolean>() {
            public Boolean call() {
                return splashShadow.peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity consumes the intent that peek only looked at; it is reused to
        // build the profile screen so that screen gets exactly the extras the splash screen sent.
        Intent next = splashShadow.getNextStartedActivity();
        assertEquals(ProfileConfigurationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("0100000004@chatservice.example", prefs.getString("jid", null));
        String secret = prefs.getString("twitter_oauth_token_secret", null);
        assertNotNull(prefs.getString("twitter_oauth_token", null));
        assertNotNull(prefs.getString("twitter_consumer_key", null));
        // The chat password is the OAuth token secret, which is why the peer login below uses
        // secret as its password.
        assertEquals(secret, prefs.getString("pswd", null));
        assertEquals("dave_ocean", prefs.getString("twitter_screen_name", null));
        // the stored jid/password is a working chat login
        TestAccounts.peer("0100000004", secret, false).disconnect();

        // J3: the profile screen shows the account; Save with the block list chosen
        final ProfileConfigurationActivity profile =
                Robolectric.buildActivity(ProfileConfigurationActivity.class, next).setup().get();
        assertEquals("Dave Ocean", profile.nameView.getText().toString());
        // Checking the box is what asks Save to import the account's block list; twitter_ban_list
        // is asserted as "1" further down.
        profile.blockCheckBox.setChecked(true);
        profile.saveButton.performClick();
        final ShadowActivity profileShadow = shadowOf(profile);
        waitUntil("the tabs", new Callable<Boolean>() {
            public Boolean call() {
                return profileShadow.peekNextStartedActivity() != null;
            }
        });
        Intent main = profileShadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // dave_ocean blocks bob_miller (100000002)
        Cursor c = app.getContentResolver().query(RosterProvider.CONTENT_URI, new String[] { "block", "screen_name" },
                "jid = ?", new String[] { "0100000002@chatservice.example" }, null);
        // The blocked account's row is looked up by jid; block is 1 and screen_name carries the
        // blocked account's name, so the import wrote both fields.
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals("bob_miller", c.getString(1));
        c.close();
        assertTrue(prefs.getBoolean("twitter_profile_configured", false));
        assertEquals("1", prefs.getString("twitter_ban_list", null));

        // J4: the main screen shows the tabs, stores the checked version and refreshes the profile
        prefs.edit().remove("twitter_description").commit();
        // twitter_description was removed just before MainActivity is built, so its reappearance
        // in the wait below can only come from the refresh started at launch.
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(3, ((ViewPager) tabs.findViewById(R.id.viewPager)).getAdapter().getCount());
        // last_version is stored as text, so the version code is turned into a string by
        // concatenation, e.g. 12 becomes "12".
        final String version = "" + MainActivity.getVersionCode(app);
        waitUntil("version check and profile refresh", new Callable<Boolean>() {
            public Boolean call() {
                return version.equals(prefs.getString("last_version", null))
                        && prefs.getString("twitter_description", null) != null;
            }
        });
    }

    @Test
    public void appRouteWithTokenServerDidNotIssueShowsError() throws Exception {
        // Unlike the first test, checkActivities is left off, and the splash screen then starts
        // the other app's authorize screen for a result.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.findViewById(R.id.btn_layout).performClick();
        final ShadowActivity splashShadow = shadowOf(splash);
        waitUntil("the Twitter app's authorize screen", new Callable<Boolean>() {
            public Boolean call() {
                return splashShadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult request = splashShadow.getNextStartedActivityForResult();
        // The request is also recorded as an ordinary started activity; draining it here keeps the
        // peekNextStartedActivity check at the end from seeing it.
        splashShadow.getNextStartedActivity();
        assertEquals("com.twitter.android", request.intent.getComponent().getPackageName());
        // Only the presence of the ck extra is checked, not its value.
        assertNotNull(request.intent.getStringExtra("ck"));

        // The extras tk, ts, user_id and screen_name form the reply the splash screen reads; the
        // token value is one the server rejects.
        Intent result = new Intent().putExtra("tk", "100000004-notissued").putExtra("ts", "notissued")
                .putExtra("user_id", "100000004").putExtra("screen_name", "dave_ocean");
        // receiveResult matches the original request intent, so onActivityResult runs with
        // RESULT_OK and these extras as if the other app had returned them.
        splashShadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        waitUntil("the error dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // withText collects the dialog's views that carry the bilinmeyen_hata string; a non-empty
        // result means that message is shown.
        assertFalse(TestAccounts.withText(dialog, app.getString(R.string.bilinmeyen_hata)).isEmpty());
        // A rejected token must leave no jid in preferences and start no activity, so the user
        // stays on the splash screen.
        assertNull(prefs.getString("jid", null));
        assertNull(splashShadow.peekNextStartedActivity());
    }
}
