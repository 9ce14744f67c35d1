// Stand-in for the Google Maps Android API's MarkerOptions (com.google.android.gms.maps.model; Play services
// and the map renderer are a host that is not here): the position and title of a marker to add.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng latlng) {
        position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
