/*
 * Reads the device's last known location from the network or GPS provider through LocationManager,
 * and records which providers are enabled. getLocation has to run before getLatitude, getLongitude
 * or canGetLocation return anything useful. Until a fix is cached, latitude and longitude stay
 * 0.0. The system service comes from the Context passed to the constructor. showLocationDialog is
 * static and offers a dialog whose accept button opens the system location settings.
 */
package mobi.welrenex.android.Util;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class LocationService extends Service implements LocationListener {

    /**
     * Used for getSystemService in getLocation, not the service's own context.
     */
    private final Context context;


    /**
     * Both flags are refreshed on each getLocation call.
     */
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;
    /**
     * Only ever set to true here, on the first call that finds any provider enabled, and never
     * cleared.
     */
    boolean locationAvailable = false;

    /**
     * Kept across calls. If both providers are disabled, the previous fix is returned again. An
     * enabled provider with no cached fix overwrites it with null.
     */
    Location location;
    double latitude;
    double longitude;

    protected LocationManager locationManager;

    public LocationService(Context context) {
        this.context = context;

    }

    /**
     * Returns the last known fix, preferring network over GPS, or null when none is cached. It
     * also registers for updates until the next fix arrives (onLocationChanged then removes them),
     * so the result only changes on another call.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled || networkEnabled) {

                this.locationAvailable = true;
                if (networkEnabled) {
                    // Asks for updates no more often than every 60000 ms or 10 m of movement,
                    // delivered to this listener. Registering needs a Looper on the calling
                    // thread.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // GPS is only asked when the network gave no location in this call
                if (gpsEnabled) {
                    // With network disabled, GPS is always read. With both enabled and a network
                    // fix found, GPS is neither registered nor read.
                    if (!networkEnabled || location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (location != null) {

                                latitude = location.getLatitude();
                                longitude = location.getLongitude();

                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Failures, such as a SecurityException when location permission is missing, are
            // printed, and whatever location is cached is returned.
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Re-reads the cached Location when there is one, otherwise returns the last stored value.
     */
    public double getLatitude(){
        if(location != null){
            latitude = location.getLatitude();
        }


        return latitude;
    }

    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
        }


        return longitude;
    }

    /**
     * True once any provider was enabled; it does not mean a fix exists.
     */
    public boolean canGetLocation() {
        return this.locationAvailable ;
    }


    @Override
    public void onLocationChanged(Location location) {
        // Removes every registration made with this listener, network and GPS alike.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The dialog gets no title and shows neededFor as its text. The dismiss listener runs however
     * the dialog is closed.
     */
    public static void showLocationDialog(Context context, String neededFor, DialogInterface.OnDismissListener dismissListener) {
        com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(context, null,
                neededFor);
        dialog.setOnAcceptButtonClickListener(new LocationSettingsClickListener(context));
        dialog.setOnDismissListener(dismissListener);
        dialog.show();

    }
}
