/*
 * Map screen that either shows a location received in the Latitude and Longitude intent extras or
 * lets the user pick one by long-press, by the my-location button or by searching place names.
 * Each pick goes through sharedLocation and updateMarker, which places or moves a single marker
 * titled by reverse geocoding and reveals the send item; send captures a map snapshot through
 * SnapshotCallback. Search suggestions come from searchLocations as cursors for the SearchView's
 * adapter, and search intents delivered to this running activity reach the same query listener.
 * When no provider is on, a dialog offers the location settings, and a task posted ten seconds
 * after creation follows up.
 */
package mobi.welrenex.android.Chat;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import mobi.welrenex.android.Chat.messages.LocationMessage;
import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.LocationService;

public class LocationActivity extends ActionBarActivity {

    static Boolean mapEnabled = true;
    // Set when the location-off dialog was answered; LocationTimeoutTask then retries once.
    static boolean awaitingLocationSettings = false;
    /**
     * Becomes true only after the map exists and all its listeners are attached.
     */
    boolean mapReady = false;
    // The latest search text; a delayed suggestion refresh runs only while it still matches.
    String searchQuery = null;
    GoogleMap map = null;
    /**
     * The point the marker shows; it must be non-null before updateMarker or the maps menu item
     * runs.
     */
    Location sharedLocation = null;
    Location myLocation = null;
    /**
     * False only when the intent carried a Latitude extra; it hides the open-in-maps item and
     * decides whether the provider dialog is shown.
     */
    boolean noSharedLocation = true;
    Geocoder geocoder = null;
    SearchQueryCallback queryListener = null;
    /**
     * Created on the first updateMarker call and only moved afterwards, so the map never holds
     * more than this one marker.
     */
    Marker marker = null;
    String address = null;
    /**
     * Null until the options menu is built; onCreateOptionsMenu hides it, so a marker placed from
     * the intent extras during onCreate leaves send hidden until updateMarker runs again.
     */
    MenuItem sendMenuItem = null;
    /**
     * The _id column is what CursorAdapter requires; position holds "latitude,longitude" text for
     * the chosen suggestion.
     */
    final String[] cursorColumns = new String[]{BaseColumns._ID, "text", "position"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A missing or outdated Play services only raises a notification; setup continues and the
        // null-map check below decides what happens.
        if (playServicesStatus != ConnectionResult.SUCCESS){
            GooglePlayServicesUtil.showErrorNotification(playServicesStatus, this);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.konum_bilgisi);
        geocoder = new Geocoder(this, Locale.getDefault());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // getMap can return null, and in that case no listeners, dialog or timeout task are set
        // up.
        map = mapFragment.getMap();
        if (map != null) {
            map.setMyLocationEnabled(true);
            UiSettings settings = map.getUiSettings();
            settings.setZoomControlsEnabled(true);
            // Get the button view
            View locationButton = mapFragment.getView().findViewById(0x2);
            // and move it to the bottom
            if (locationButton != null && locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)locationButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // removeRule exists only from API 17, so on older devices the top rule stays
                // alongside the bottom rule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                // Bottom margin is eleven times the right margin, so a 30 px right margin gives
                // 330 px.
                layoutParams.bottomMargin = layoutParams.rightMargin * 11;
            }

            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                String lat = bundle.getString("Latitude");
                if(lat != null) {
                    // Longitude must be present whenever Latitude is, and both must parse as
                    // doubles, or Double.valueOf throws.
                    String lon = bundle.getString("Longitude");
                    noSharedLocation = false;
                    sharedLocation = new Location("");
                    sharedLocation.setLatitude(Double.valueOf(lat));
                    sharedLocation.setLongitude(Double.valueOf(lon));
                    updateMarker();
                }

            }
            map.setOnMyLocationChangeListener(new MyLocationListener(this));
            map.setOnMyLocationButtonClickListener(new MyLocationButtonListener(this));
            map.setOnMapLongClickListener(new MapLongClickListener(this));
            mapReady = true;
            // When picking a location with every provider off, asks the user to turn one on.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (noSharedLocation && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                showGpsDialog();
            }
            Handler handler = new Handler();
            // The task fires 10,000 ms after creation and receives this activity.
            handler.postDelayed(new LocationTimeoutTask(this), 10000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_location, menu);
        sendMenuItem = menu.findItem(R.id.chat_location_gonder);
        // Send stays hidden until a marker exists; the maps item is offered only for a received
        // location.
        sendMenuItem.setVisible(false);
        if(noSharedLocation) {
            menu.findItem(R.id.chat_location_harita).setVisible(false);
        }
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem menuItem = menu.findItem(R.id.chat_location_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ImageView icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // Zero-sized layout params hide the magnifier icon without removing it.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0,0);
        icon.setLayoutParams(iconParams);
        searchView.setIconifiedByDefault(false);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if(searchAutoComplete != null) {
            try {
                // Sets TextView's private cursor drawable field by reflection; on any failure the
                // stack trace is printed and the default cursor stays.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(searchAutoComplete, R.drawable.cursor_white);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchAutoComplete.setDropDownBackgroundResource(R.color.colorWhite);
            searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        }
        searchView.setBackgroundResource(R.mipmap.apptheme_textfield_activated_holo_dark);

        View searchPlate = searchView.findViewById(R.id.search_voice_btn);
        ((LinearLayout)searchPlate.getParent()).setBackgroundColor(Color.TRANSPARENT);
        String[] from = {"text"};
        int[] to = new int[]{android.R.id.text1};
        // Starts with no cursor; the query handler and the suggestion listener both receive this
        // adapter.
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, from, to);
        searchView.setSuggestionsAdapter(adapter);
        final SuggestionSelectListener suggestionSelectListener = new SuggestionSelectListener(this, adapter, searchView,menuItem);
        Handler handler = new Handler();
        queryListener = new SearchQueryHandler(this, adapter, handler, suggestionSelectListener, searchView);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSuggestionListener(suggestionSelectListener);
        return true;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Requires onCreateOptionsMenu to have run already, since queryListener is assigned there.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            queryListener.setQuery(query);
        }
    }

    void updateMarker(){
        // Send becomes available as soon as a marker is placed or moved.
        if(sendMenuItem != null && !sendMenuItem.isVisible()) {
            sendMenuItem.setVisible(true);
        }
        if(marker == null) {
            marker =
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(sharedLocation.getLatitude(), sharedLocation.getLongitude()))
                            .title(reverseGeocode(sharedLocation.getLatitude(), sharedLocation.getLongitude())));
        } else {
            marker.setPosition(new LatLng(sharedLocation.getLatitude(), sharedLocation.getLongitude()));
            marker.setTitle(reverseGeocode(sharedLocation.getLatitude(), sharedLocation.getLongitude()));
            // Hiding and reshowing an open info window makes it display the new title.
            if(marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
        // Zoom level 17 centred on the marker.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(sharedLocation.getLatitude(), sharedLocation.getLongitude()), 17));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.chat_location_harita:
                LocationMessage.openInMaps(this,sharedLocation.getLatitude(),sharedLocation.getLongitude());
                return true;
            case R.id.chat_location_gonder:
                takeSnapshot();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks the geocoder for up to 10 matches and keeps only those with at least one address line.
     * Each row text is the sub-admin area, if any, then every address line, comma-separated: area
     * "X" with lines "A" and "B" gives "X, A, B". Returns null when the geocoder throws, returns
     * null, or no row is kept.
     */
    MatrixCursor searchLocations(String query) {
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocationName(query, 10);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MatrixCursor matrixCursor = null;
        if (addresses != null) {
            matrixCursor = new MatrixCursor(cursorColumns);
            int i = 0;
            for (Address address : addresses) {
                // If location has at least one line of address
                if (address.getMaxAddressLineIndex() != -1) {
                    String addressLine = address.getSubAdminArea() == null ? "" : address.getSubAdminArea() + ", ";
                    for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
                        addressLine += address.getAddressLine(j) + (j == address.getMaxAddressLineIndex() ? "" : ", ");
                    }
                    // i counts only the kept rows, so _id runs 0..n-1 with no gaps.
                    Object[] row = {i++, addressLine, address.getLatitude() + "," + address.getLongitude()};
                    matrixCursor.addRow(row);
                }
            }
            if(matrixCursor.getCount() == 0) {
                matrixCursor = null;
            }
        }
        return matrixCursor;
    }

    /**
     * Builds the same comma-separated text as searchLocations from the first result only. Returns
     * null when the lookup throws, finds nothing, or the text is empty, for example with no
     * sub-admin area and no address lines.
     */
    String reverseGeocode(double latitude, double longitude) {
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String address = null;
        if (addresses != null && addresses.size() != 0) {
            Address firstAddr = addresses.get(0);
            address = firstAddr.getSubAdminArea() == null ? "" : firstAddr.getSubAdminArea() + ", ";
            for (int j = 0; j <= firstAddr.getMaxAddressLineIndex(); j++) {
                address += firstAddr.getAddressLine(j) + (j == firstAddr.getMaxAddressLineIndex() ? "" : ", ");
            }
            if(address.equals("")){
                address = null;
            }
        }
        return address;
    }

    public void takeSnapshot() {
        SnapshotCallback callback = new SnapshotCallback(this);
        // The map renders its bitmap asynchronously and hands it to the callback.
        map.snapshot(callback);
    }

    /**
     * Retry after the location settings: takes the last known fix and marks it when no marker is
     * placed yet, or shows the location-off dialog again while every provider is still off.
     */
    void requestLocation() {
        LocationService locationService = new LocationService(this);
        Location location = locationService.getLocation();
        // canGetLocation is checked after getLocation; myLocation is updated on every fix, but
        // sharedLocation only while no marker exists, so a point the user already placed is kept.
        if (!locationService.canGetLocation()) {
            showGpsDialog();
        } else if (location != null) {
            myLocation = location;
            if (marker == null) {
                sharedLocation = location;
                updateMarker();
            }
        }
    }

    /**
     * The settings and cancel answers are handled by the two listeners, each given this activity.
     */
    public void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gps_closed_settings));
        builder.setPositiveButton(getString(R.string.action_settings), new EnableLocationClickListener(this));
        builder.setNegativeButton(getString(android.R.string.cancel), new CancelClickListener(this));
        builder.show();

    }
}
