/*
 * Abstracts showing and hiding a service's foreground notification; getInstance returns the single
 * EclairForegroundNotifier kept by ForegroundNotifierHolder.
 */
package mobi.welrenex.android.Over.Service;

import android.app.Notification;
import android.app.Service;

abstract class ForegroundNotifier
{
  public static ForegroundNotifier getInstance()
  {
      return ForegroundNotifierHolder.instance;
  }

    public abstract void showNotification(Service service, int id, Notification notification);
    public abstract void hideNotification(Service service, int id);
}
