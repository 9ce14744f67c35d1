/*
 * Tests the nearby tab end to end: two other users first report their places to location.php, then
 * the app, signed in as erin with a faked last known network fix, lists them nearest first. The
 * same test checks through nearby.php that the app's request stored erin's place on the server. A
 * second test turns all location providers off and expects a dialog, then an info message once it
 * is dismissed, including when the activity opens already on the nearby tab. openNearbyTab and
 * backend are the helpers both tests share; MessageService is started only in the first test and
 * destroyed in stop.
 */
package mobi.welrenex.android.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import mobi.welrenex.android.MainActivity;
import mobi.welrenex.android.Over.Service.MessageService;
import mobi.welrenex.android.R;
import mobi.welrenex.android.TabIndex;
import mobi.welrenex.android.TestAccounts;
import mobi.welrenex.android.settings.grid.GridItem;

import twitter4j.auth.AccessToken;

/** J21 the nearby tab: own location sent to nearby.php, people listed nearest first; location off asks for it. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /**
     * The spot erin reports; the other users are placed relative to it.
     */
    static final double LAT = 38.5, LNG = 27.25;

    MessageService service;

    @After
    public void stop() {
        // Only the first test starts the service, so the check skips tests that left it null.
        if (service != null)
            service.onDestroy();
    }

    @Test
    public void listsPeopleByDistanceAfterSendingTheLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // carol about 10 miles and dave about 1 mile north of the spot
        AccessToken carol = TestAccounts.signInTwitter(app, "carol_sun");
        // A latitude offset of 0.145 degrees shows as "10.02 mil" and 0.0145 as "1 mil" in the
        // asserts below.
        backend(carol, "location.php", LAT + 0.145, LNG);
        backend(TestAccounts.signInTwitter(app, "dave_ocean"), "location.php", LAT + 0.0145, LNG);
        // Signing in as erin last leaves her session in the preferences, so the app runs as erin
        // while carol's token stays usable for backend calls.
        TestAccounts.signInTwitter(app, "erin_reads");
        service = Robolectric.setupService(MessageService.class);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        // The network provider is enabled and reports the spot as its last known fix, stamped with
        // the current time.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        final NearbyFragment nearby = openNearbyTab();
        waitUntil("two people nearby", new Callable<Boolean>() {
            public Boolean call() {
                // noMoreResults joins the count so the wait ends only after loading has stopped,
                // not on a partial page.
                return nearby.adapter.getCount() >= 2 && nearby.noMoreResults;
            }
        });
        GridItem first = nearby.adapter.getItem(0), second = nearby.adapter.getItem(1);
        assertEquals("Dave Ocean", first.title);
        assertEquals("1 mil", first.subtitle);
        // The code is the "0" + user id form; dave's id is 100000004.
        assertEquals("0100000004", first.code);
        assertEquals("Carol Sun", second.title);
        assertEquals("10.02 mil", second.subtitle);
        // The info message is hidden once people are listed.
        assertEquals(View.GONE, nearby.infoLayout.getVisibility());
        // turned: the retained tab keeps the people in its new grid
        nearby.getActivity().recreate();
        idle();
        // The same fragment object is checked after recreate, and its new grid still shows both
        // people.
        assertEquals(2, nearby.gridView.getAdapter().getCount());

        // the request carried who asks: the stand-in stored erin's place, so carol now finds erin 10 miles away
        JSONArray seenByCarol = backend(carol, "nearby.php", LAT + 0.145, LNG).getJSONArray("result");
        boolean found = false;
        for (int i = 0; i < seenByCarol.length(); i++)
            found |= seenByCarol.getJSONObject(i).getString("screen_name").equals("erin_reads");
        assertTrue("erin's location stored", found);
    }

    @Test
    public void locationOffAsksToTurnItOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh user with no Twitter sign-in; both providers are then switched off.
        String user = TestAccounts.newUser();
        TestAccounts.signIn(app, user, "pw" + user);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        NearbyFragment nearby = openNearbyTab();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.gc.materialdesign.widgets.Dialog && dialog.isShowing());
        dialog.dismiss();
        idle();
        // Dismissing the dialog leaves the info layout visible with the gps_closed_info text.
        assertEquals(View.VISIBLE, nearby.infoLayout.getVisibility());
        assertEquals(app.getString(R.string.gps_closed_info), nearby.infoText.getText().toString());

        // opened on the nearby tab: the pager makes it the shown page before its view exists
        ActivityController<MainActivity> opening = Robolectric.buildActivity(MainActivity.class).create();
        ((ViewPager) opening.get().findViewById(R.id.viewPager)).setCurrentItem(TabIndex.nearbyTab);
        opening.start().postCreate(null).resume().visible();
        idle();
        // A second dialog must be showing, distinct from the one dismissed above.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A signed-in MainActivity, swiped to the nearby tab as a user does. */
    static NearbyFragment openNearbyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(TabIndex.nearbyTab);
        // Idling lets the pager's page change and the fragment's setup run before the fragment is
        // looked up.
        idle();
        return TestAccounts.fragment(main, NearbyFragment.class);
    }

    /** Calls the backend's location.php or nearby.php as the token's user. */
    static JSONObject backend(AccessToken token, String page, double lat, double lng) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/" + page + "?lat=" + lat
                + "&lng=" + lng).openConnection();
        // The user's credentials travel as request headers, not in the query string.
        connection.setRequestProperty("oauth_access_token", token.getToken());
        connection.setRequestProperty("oauth_access_token_secret", token.getTokenSecret());
        // The stream is closed after reading, and the whole body is parsed as one JSON object.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
