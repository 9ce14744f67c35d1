// Stand-in for the Google Maps Android API's Marker (com.google.android.gms.maps.model; Play services and the
// map renderer are a host that is not here): a marker on the map with its position, title and whether its
// info window is open.
package com.google.android.gms.maps.model;

public class Marker {

    LatLng position;
    String title;
    boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
