// Stand-in for the Google Maps Android API's SupportMapFragment (com.google.android.gms.maps; Play services and
// the map renderer are a host that is not here): a support-v4 fragment whose view is a plain map-coloured
// area with the my-location button (view id 2, top right) and whose GoogleMap keeps markers, camera and
// listeners.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SupportMapFragment extends Fragment {

    static final int MY_LOCATION_BUTTON_ID = 0x2;

    GoogleMap map;

    /** The map, or null while the fragment has no view. */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout mapView = new RelativeLayout(getActivity());
        mapView.setBackgroundColor(GoogleMap.MAP_COLOR);

        ImageButton myLocationButton = new ImageButton(getActivity());
        myLocationButton.setId(MY_LOCATION_BUTTON_ID);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setVisibility(View.GONE);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, margin);
        mapView.addView(myLocationButton, params);

        map = new GoogleMap(getActivity(), mapView, myLocationButton);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        map.setMyLocationEnabled(false);
        map = null;
        super.onDestroyView();
    }
}
