// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common; Play services is a
// host service that is not here): the services are always available here, since the map stand-in in
// com.google.android.gms.maps takes their place.
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class GooglePlayServicesUtil {

    static final int ERROR_NOTIFICATION_ID = 0x6D5;

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Posts a status-bar notification that names the error code. */
    public static void showErrorNotification(int errorCode, Context context) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle("Google Play services")
                .setContentText("Google Play services error " + errorCode)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(ERROR_NOTIFICATION_ID, notification);
    }
}
