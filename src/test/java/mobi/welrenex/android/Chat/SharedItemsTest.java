/*
 * Runs the location, contact-card and YouTube sharing flows on the chat screen. The chat, list,
 * peer and JIDs it uses come from the ChatWithFriend base class. Each test has either the peer
 * send an item or the user pick one. Because previews are fetched after the row is stored, the
 * test then polls the stored chat row with waitUntil until the map image or thumbnail is filled
 * in. It then checks the row's views and the intent its tap starts. Pickers are built as real
 * activities from the intent the chat started for a result, and their result is handed back with
 * receiveResult, so the chat's own result handling is what sends. The nested DeviceContacts
 * provider records the inserts made when a card is imported.
 */
package mobi.welrenex.android.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.nextFromApp;
import static mobi.welrenex.android.TestAccounts.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Chat.messages.LocationMessage;
import mobi.welrenex.android.Chat.messages.YoutubeMessage;
import mobi.welrenex.android.R;
import mobi.welrenex.android.TestAccounts;
import mobi.welrenex.android.Util.LocationService;

/**
 * J17 location, J18 contact card, J19 YouTube link: picked on the chat screen, sent through the real service, received
 * from a peer over prosody, previews fetched from the stand-in server, and the rows' taps.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedItemsTest extends ChatWithFriend {

    /** J17: a location from the peer gets its static map and a tap shows it on the map; the first device fix marks
     * the place and Send hands its snapshot, point and address to the chat, which sends them. */
    @Test
    public void locationIsReceivedWithItsMapShownThenPickedAndSent() throws Exception {
        openChat();
        // The peer sends location JSON with coordinates and a null address, under the same 6 that
        // nextFromApp expects below.
        TestAccounts.peerWrites(peer, appJid,
                new LocationMessage().setCoordinates("41.0082,28.9784").setAddress(null).toJson(), 6, null, null);
        // A one-element array lets the anonymous Callable hand the stored JSON out, because
        // captured locals must stay effectively final.
        final String[] received = new String[1];
        waitUntil("the map preview", new Callable<Boolean>() {
            public Boolean call() {
                received[0] = TestAccounts.chatColumn(app, peerJid, "message", 0);
                // The row is stored before its map is fetched, so a null row or an empty map path
                // both mean keep waiting.
                return received[0] != null && !LocationMessage.fromJson(received[0]).getMapImagePath().equals("");
            }
        });
        // The fetched map must be a square whose two sides both equal the configured
        // chatImageSize.
        Bitmap map = BitmapFactory.decodeFile(LocationMessage.fromJson(received[0]).getMapImagePath());
        int size = MyApplication.settings.chatImageSize;
        assertEquals(size, map.getWidth());
        assertEquals(size, map.getHeight());

        ((View) list.getAdapter().getView(0, null, list).findViewById(R.id.chatrow_image).getParent()).performClick();
        // getNextStartedActivity pops the intent, so each call sees only what was started since
        // the previous one.
        Intent show = shadowOf(chat).getNextStartedActivity();
        assertEquals("41.0082", show.getStringExtra("Latitude"));
        // Building the viewer from that intent must place a marker; its map menu item then must
        // start a geo: URI that queries the same coordinates.
        LocationActivity shown = Robolectric.buildActivity(LocationActivity.class, show).setup().get();
        assertNotNull(shown.marker);
        shadowOf(shown).clickMenuItem(R.id.chat_location_harita);
        assertEquals("geo:0,0?q=41.0082,28.9784", shadowOf(shown).getNextStartedActivity().getDataString());

        // The position button starts the picker for a result, and the picker is built from that
        // exact intent so the reply matches its request.
        chat.findViewById(R.id.window_chat_feature_position).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        Address galata = new Address(Locale.getDefault());
        galata.setAddressLine(0, "Galata Tower");
        galata.setLatitude(41.0256);
        galata.setLongitude(28.9741);
        // The shadow geocoder returns this prepared address, so the address in the sent message
        // comes from here.
        shadowOf(picker.geocoder).setFromLocation(Arrays.asList(galata));
        // Feeding the fix through the location manager is what lets the picker mark the place;
        // idle drains the main looper so the listener and the geocoding run before Send is tapped.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(galataFix());
        idle();
        shadowOf(picker).clickMenuItem(R.id.chat_location_gonder);
        idle();
        // Send must finish the picker with RESULT_OK, and its result intent is then delivered to
        // the chat as the framework would deliver it.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The app's outgoing location must carry the fix as "lat,lon" (41.0256 and 28.9741 give
        // "41.0256,28.9741"), the geocoded line as its address, and a snapshot file that exists on
        // disk.
        LocationMessage sent = LocationMessage.fromJson(nextFromApp(fromApp, 6));
        assertEquals("41.0256,28.9741", sent.getCoordinates());
        assertEquals("Galata Tower", sent.getAddress());
        assertTrue(new File(sent.getMapImagePath()).isFile());
    }

    /** J17 with location off: the picker asks for the location settings and, 10 s after it opened, takes the fix
     * the device has once a provider is on; the updates it asked for then end with the next fix. */
    @Test
    public void pickerWithLocationOffOpensSettingsThenRetriesOnce() throws Exception {
        // With both providers off, the picker shows a dialog during setup, and its positive button
        // must open the system location source settings.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(picker).getNextStartedActivity().getAction());

        // Once GPS is on and holds a last known fix, advancing the main looper 10 s runs the
        // picker's single retry, which takes that stored fix without any live update.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, galataFix());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(picker).clickMenuItem(R.id.chat_location_gonder);
        idle();
        // The result carries the fix under the Location extra in the same "lat,lon" form.
        assertEquals("41.0256,28.9741", shadowOf(picker).getResultIntent().getStringExtra("Location"));
        // After one more fix arrives, no LocationService may still be registered for updates with
        // the manager.
        shadowOf(locationManager).simulateLocation(galataFix());
        idle();
        for (LocationListener listener : shadowOf(locationManager).getLocationUpdateListeners()) {
            assertFalse(listener instanceof LocationService);
        }
    }

    /**
     * Builds the GPS fix shared by both location tests, at a fixed point and stamped with the
     * current time.
     */
    static Location galataFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0256);
        fix.setLongitude(28.9741);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** J18: a vCard from the peer shows as a card with its name; a tap imports it into Contacts and edits it. */
    @Test
    public void contactCardShowsNameAndTapImportsIt() throws Exception {
        openChat();
        // Registering DeviceContacts under the contacts authority makes the import's inserts land
        // in DeviceContacts.rows.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // The peer sends raw vCard 2.1 text with CRLF line endings, under type 5.
        TestAccounts.peerWrites(peer, appJid,
                "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\nTEL;CELL:+15550100\r\nEND:VCARD\r\n", 5, null, null);
        waitUntil("the card row", new Callable<Boolean>() {
            public Boolean call() {
                // The chat starts empty, so a single row means the card has arrived.
                return list.getAdapter().getCount() == 1;
            }
        });
        // The FN value is what the card row shows as the name.
        View row = list.getAdapter().getView(0, null, list);
        TextView name = (TextView) row.findViewById(R.id.chatrow_person_Name);
        assertEquals("Jane Doe", name.getText().toString());

        ((View) name.getParent()).performClick();
        // The tap must start ACTION_EDIT on a contacts URI. The recorded inserts must hold both
        // the full name and the phone number, and their text doubles as the failure message.
        Intent edit = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.AUTHORITY, edit.getData().getAuthority());
        assertTrue(DeviceContacts.rows.toString(), DeviceContacts.rows.toString().contains("Jane Doe"));
        assertTrue(DeviceContacts.rows.toString(), DeviceContacts.rows.toString().contains("+15550100"));
    }

    /** J19: the YouTube page picker returns the video link, the sent row gets its thumbnail, a tap opens the video;
     * a short link with a start time opens the same video. */
    @Test
    public void youtubeLinkIsPickedGetsItsThumbnailAndOpens() throws Exception {
        openChat();
        // The YouTube button starts the page picker for a result, and the picker opens on the
        // mobile site's home page.
        chat.findViewById(R.id.window_chat_feature_youtube).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        YoutubeActivity picker = Robolectric.buildActivity(YoutubeActivity.class, pick.intent).setup().get();
        WebView page = (WebView) picker.findViewById(R.id.chat_youtube_webView);
        assertEquals("https://m.youtube.com", shadowOf(page).getLastLoadedUrl());
        // Calling onPageFinished by hand with a watch URL makes that page the current one, and the
        // send item returns it as the link.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://m.youtube.com/watch?v=dQw4w9WgXcQ");
        shadowOf(picker).clickMenuItem(R.id.chat_youtube_gonder);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        final String[] stored = new String[1];
        // Polls the stored message until its thumbnail field is filled, since the preview is
        // fetched after the row is written.
        waitUntil("the thumbnail", new Callable<Boolean>() {
            public Boolean call() {
                stored[0] = TestAccounts.chatColumn(app, peerJid, "message", 1);
                return stored[0] != null && !YoutubeMessage.fromJson(stored[0]).getThumbnail().equals("");
            }
        });
        assertEquals("https://m.youtube.com/watch?v=dQw4w9WgXcQ", YoutubeMessage.fromJson(stored[0]).getUrl());

        // Position 0 is the sent link, and its thumbnail must be decoded to a bitmap 320 px wide.
        View row = list.getAdapter().getView(0, null, list);
        ImageView thumbnail = (ImageView) row.findViewById(R.id.chatrow_youtube_image);
        assertEquals(320, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        ((View) thumbnail.getParent()).performClick();
        // A tap must open a vnd.youtube: URI carrying the id from the v parameter.
        assertEquals("vnd.youtube:dQw4w9WgXcQ", shadowOf(chat).getNextStartedActivity().getDataString());
        new YoutubeMessage().setUrl("https://youtu.be/dQw4w9WgXcQ?t=42").openInYoutube(chat);
        assertEquals("vnd.youtube:dQw4w9WgXcQ", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    /** The device's contacts store (a host provider): keeps the inserted rows, each URI numbered in order. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * The list is static so the test can read the inserts without a provider instance, and
         * onCreate clears it so each registration starts empty.
         */
        static final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI appends the row's 1-based position, so the first insert gets id 1
            // and the second gets id 2.
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes remove nothing from rows and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates leave rows unchanged and report 0 rows.
            return 0;
        }
    }
}
