/*
 * Decides what location report to send when run. Without permission to send or a live connection
 * it only reports the update done with all flags false. With nearby updates off or no location
 * provider it sends 0,0 with false, and with a provider but no usable fix it sends 0,0 with true.
 * Otherwise it sends the helper's coordinates.
 */
package mobi.welrenex.android.Over.Service;

import android.location.Location;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Util.LocationService;

class ConnectionCheckTask implements Runnable {
    final MessageService service;

    ConnectionCheckTask(MessageService parent) {
        service = parent;
    }

    public void run() {
        if ((service.canSendLocation()) && (service.connection != null)
                && (service.connection.isConnected())) {
            if (MyApplication.settings.nearbyUpdate) {
                LocationService locationHelper = new LocationService(this.service);
                Location location = locationHelper.getLocation();
                if (locationHelper.canGetLocation()) {
                    // A fix at exactly 0,0 counts as unusable.
                    if (location != null && ((location.getLongitude() != 0.0D)
                            || (location.getLatitude() != 0.0D))) {
                        this.service.sendLocation(locationHelper.getLatitude(), locationHelper.getLongitude(), false);
                    } else {
                        this.service.sendLocation(0.0D, 0.0D, true);
                    }
                } else {
                    this.service.sendLocation(0.0D, 0.0D, false);
                }
            } else {
                this.service.sendLocation(0.0D, 0.0D, false);
            }
        } else {
            this.service.locationUpdateDone(false, false, false);
        }
    }
}
