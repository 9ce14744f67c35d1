/*
 * Shows the service's notification by promoting the service to the foreground, and hides it by
 * leaving the foreground.
 */
package mobi.welrenex.android.Over.Service;

import android.app.Notification;
import android.app.Service;
import android.util.Log;

class EclairForegroundNotifier extends ForegroundNotifier {
    @Override
    public void showNotification(Service service, int id, Notification notification) {
        Log.d("EclairAndBeyond", "showNotification " + id + " " + notification);
        service.startForeground(id, notification);
    }

    @Override
    public void hideNotification(Service service, int id) {
        Log.d("EclairAndBeyond", "hideNotification");
        // The id is ignored; passing true removes the foreground notification.
        service.stopForeground(true);
    }
}
