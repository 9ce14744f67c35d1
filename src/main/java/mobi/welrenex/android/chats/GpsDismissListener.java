/*
 * When the location-settings dialog is dismissed, shows the GPS-closed message in the nearby
 * fragment's info area and closes the dialog.
 */
package mobi.welrenex.android.chats;

import android.content.DialogInterface;

import mobi.welrenex.android.R;

class GpsDismissListener implements DialogInterface.OnDismissListener {
    final NearbyLocationTask task;

    GpsDismissListener(NearbyLocationTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        task.fragment.showInfo(R.string.gps_closed_info);
        dialog.dismiss();
    }
}
