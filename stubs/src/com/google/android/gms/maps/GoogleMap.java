// Stand-in for the Google Maps Android API's GoogleMap (com.google.android.gms.maps; Play services and the map
// renderer are a host that is not here): keeps the markers, the camera and the listeners; reports the device's
// location fixes from LocationManager while the my-location layer is on; turns a long press on the map view
// into a point (Web Mercator around the camera); a snapshot is a plain bitmap of the map's size and colour.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    static final int MAP_COLOR = Color.rgb(0xE5, 0xE3, 0xDF);
    /** Width in pixels of the whole world at zoom level 0. */
    static final double TILE_SIZE = 256;

    final Context context;
    final View mapView;
    final View myLocationButton;
    final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 2;
    Location myLocation;
    float touchX;
    float touchY;
    OnMyLocationChangeListener myLocationChangeListener;
    OnMyLocationButtonClickListener myLocationButtonClickListener;
    OnMapLongClickListener mapLongClickListener;

    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (myLocationChangeListener != null)
                myLocationChangeListener.onMyLocationChange(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** Made by SupportMapFragment for its view and the my-location button in it. */
    GoogleMap(Context context, View mapView, View myLocationButton) {
        this.context = context;
        this.mapView = mapView;
        this.myLocationButton = myLocationButton;
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the real map does, a listener returning false lets the camera go to the fix.
                if ((myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick())
                        && myLocation != null)
                    animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), cameraZoom));
            }
        });
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });
        mapView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mapLongClickListener == null)
                    return false;
                mapLongClickListener.onMapLongClick(pointAt(touchX, touchY));
                return true;
            }
        });
    }

    /** The point under the view pixel (x, y), with the camera target at the view's centre. */
    LatLng pointAt(float x, float y) {
        double worldSize = TILE_SIZE * Math.pow(2, cameraZoom);
        double sinLat = Math.sin(Math.toRadians(cameraTarget.latitude));
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double pointY = centerY + (y - mapView.getHeight() / 2f);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pointY / worldSize))));
        double longitude = cameraTarget.longitude + (x - mapView.getWidth() / 2f) / worldSize * 360;
        longitude = ((longitude + 540) % 360) - 180;
        return new LatLng(latitude, longitude);
    }

    /** Shows the my-location button and follows the device's location fixes, or stops both. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
        if (enabled) {
            for (String provider : locationManager.getProviders(true))
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /** Hands a plain bitmap of the map view's size (512 x 512 before layout) to the callback, later. */
    public void snapshot(final SnapshotReadyCallback callback) {
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : 512;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : 512;
        final Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(MAP_COLOR);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(snapshot);
            }
        });
    }
}
