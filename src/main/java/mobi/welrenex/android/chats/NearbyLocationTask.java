/*
 * Runs one nearby lookup on the fragment's handler. If location is available but not yet fixed, it
 * shows a waiting message and reposts itself every second. Once there is a fix, it requests a page
 * of people at that position, offset by the items already shown. If location cannot be obtained,
 * it shows a dialog pointing to the location settings.
 */
package mobi.welrenex.android.chats;

import android.location.Location;
import android.preference.PreferenceManager;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.LocationService;

class NearbyLocationTask implements Runnable {
    final NearbyFragment fragment;

    NearbyLocationTask(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Location location = fragment.locationHelper.getLocation();
        if (fragment.locationHelper.canGetLocation()) {
            // A position of exactly 0,0 is treated the same as having no fix.
            if (location == null || (location.getLongitude() == 0 && location.getLatitude() == 0)) {
                if (fragment.locationHelper.networkEnabled) {
                    fragment.showInfo(R.string.wait_for_location);
                } else {
                    fragment.showInfo(R.string.gps_wait_for_better_signal);
                }
                // try again until a usable location is available
                fragment.handler.postDelayed(this, 1000L);
            } else {
                MyApplication.messageService.updateNearby(false, false, false);
                try {
                    if (!MyApplication.settings.loadFirstNearby) {
                        // Records that nearby has been loaded once. Any failure here is ignored,
                        // so the request still goes out.
                        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("load_first_nearby", true).commit();
                    }

                } catch (Exception e) {}

                fragment.showInfo(R.string.search_nearby);

                String url = "https://api.example/nearby.php";

                // start is the number of items already in the grid; for example, it is 20 after
                // one page of 20, so each request continues where the last one ended.
                url += "?lat=" + fragment.locationHelper.getLatitude() + "&lng="

                + fragment.locationHelper.getLongitude() + "&start=" + fragment.adapter.getCount();

                fragment.requestQueue.get(url, new NearbyResponseHandler(this));

            }

        } else {

            String messageToUser = fragment
                    .getString(R.string.gps_closed_settings);
            LocationService.showLocationDialog(fragment.getActivity(), messageToUser, new GpsDismissListener(this));
        }
    }
}
