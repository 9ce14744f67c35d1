// Stand-in for the Google Maps Android API's CameraUpdateFactory (com.google.android.gms.maps; Play services
// and the map renderer are a host that is not here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    /** Centres the camera on latLng at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
