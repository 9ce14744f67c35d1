// Stand-in for the Google Maps Android API's CameraUpdate (com.google.android.gms.maps; Play services and the
// map renderer are a host that is not here): where a camera move goes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
