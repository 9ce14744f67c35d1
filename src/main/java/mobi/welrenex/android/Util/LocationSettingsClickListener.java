/*
 * Opens the system location-source settings screen when its view is clicked, starting it from the
 * Context given at construction.
 */
package mobi.welrenex.android.Util;

import android.content.Context;
import android.view.View;

final class LocationSettingsClickListener implements View.OnClickListener {
    final Context context;

    LocationSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);

    }
}
