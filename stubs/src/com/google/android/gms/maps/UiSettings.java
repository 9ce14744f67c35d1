// Stand-in for the Google Maps Android API's UiSettings (com.google.android.gms.maps; Play services and the
// map renderer are a host that is not here): the map's on-screen controls.
package com.google.android.gms.maps;

public class UiSettings {

    boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
