/*
 * Base service that turns incoming chat messages into per-contact status bar notifications. For
 * each contact it keeps a list of message texts, newest first, and a notification id. Repeated
 * messages therefore update one notification, which grows from a single big-text view into an
 * inbox list. notifyMessage checks the flags and contact, builds the notification and adds LED,
 * vibration and sound per the app settings. It then posts the notification under the contact's id
 * while holding the partial wake lock created in onCreate. clearMessages and cancelNotification
 * let callers reset a contact's list or remove its posted notification.
 */
package mobi.welrenex.android.Over.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mobi.welrenex.android.App.AppConfig;
import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.ChatOptions;
import mobi.welrenex.android.MainActivity;
import mobi.welrenex.android.R;

public abstract class NotifyingService extends Service {
  private NotificationManager notificationManager;
  private Notification notification;

  /**
   * Maps a contact JID to an ArrayList of its message texts.
   */
  private Map messagesByJid = new HashMap(2);
  /**
   * Maps a contact JID to its Integer notification id; this class only adds entries, so a contact
   * keeps its id.
   */
  private Map notificationIds = new HashMap(2);
  /** Holds last msg id used for notifications. Incremented before using for new notification**/
  private int lastNotificationId = 2;

  protected static int baseNotificationId = 1;

  protected PowerManager.WakeLock wakeLock;
  protected AppConfig settings;

  @Override
  public IBinder onBind(Intent intent) {
    Log.i("Service", "called onBind()");
    // Returning null means clients cannot bind; the service is only started.
    return null;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.i("Service", "called onUnbind()");
    return super.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {
    Log.i("Service", "called onRebind()");
    super.onRebind(intent);
  }

  @Override
  public void onCreate() {
    Log.i("Service", "called onCreate()");
    super.onCreate();

    settings =  MyApplication.settings;
    PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
    wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Welrenex");
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  }

  @Override
  public void onDestroy() {
    Log.i("Service", "called onDestroy()");
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i("Service", "called onStartCommand()");
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  protected void notifyMessage(String from, String message, boolean showNotification,
                               boolean vibrate, boolean error) {
    // Nothing is shown for error notifications, when the caller turns display off, or when the
    // contact cannot be loaded.
    if (!error && showNotification) {
      ChatOptions co = ChatActivity.loadContact(this, from);
      if (co != null) {
        wakeLock.acquire();
        buildNotification(from, message, co);
        applyLedSettings();

        // Vibration and sound are added only when the contact has unread messages or the list
        // holds one message; the list exists here because buildNotification has just created or
        // added to it.
        if (ChatActivity.hasUnreadFromContact(getContentResolver(), from)
            || ((ArrayList<String>) messagesByJid.get(from)).size() <= 1) {
            applyVibration();
          // An empty tone setting leaves sound unset.
          if (!settings.notificationTone.equals(""))
            notification.sound = Uri.parse(settings.notificationTone);
        }

        int notificationId;
        if (notificationIds.containsKey(from))
          notificationId = (Integer) notificationIds.get(from);
        else {
          // Starting from 2, the first contact gets id 3 and the next new contact 4.
          lastNotificationId++;
          notificationId = lastNotificationId;
          notificationIds.put(from, notificationId);
        }

        notificationManager.notify(notificationId, notification);
        wakeLock.release();
      }
    }
  }

  private void buildNotification(String from, String message, ChatOptions co) {
    ArrayList<String> messages;
    if (messagesByJid.containsKey(from))
      messages = (ArrayList<String>) messagesByJid.get(from);
    else {
      messages = new ArrayList<>();
      messagesByJid.put(from, messages);
    }
    // New texts go to index 0, so the list and the inbox lines run newest first.
    messages.add(0, message);

    String title = co.alias;
    String tickerTitle = getString(R.string.kisisinden_mesaj, title);
    if (settings.messagePreview){
      // The preview is cut at the first newline and capped at 50 characters. "hi\nthere" gives "hi
      // ...", an 80-character line gives its first 50 characters plus " ...", and a 30-character
      // line with no newline is shown whole.
      int len = message.indexOf('\n');
      if (len < 0)
        len = 0;
      if (len > 50 || (len == 0 && message.length() > 50))
        len = 50;
      tickerTitle += " :\n" +
          ((len > 0)? message.substring(0, len) + " ...": message);
    }

    Intent intent = ChatActivity.buildChatIntent(from, co.alias, co.screenName, new Intent(this, MainActivity.class));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
    // Request code 0 with FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
    // intent's extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
        intent, PendingIntent.FLAG_UPDATE_CURRENT);


    // setNumber gets 0 for a single message, so no count is shown until a second one arrives.
    Notification.Builder notificationBuilder = new Notification.Builder(this)
        .setTicker(tickerTitle)
        .setSmallIcon(R.mipmap.ic_status_bar)
        .setContentTitle(title)
        .setNumber((messages.size() > 1)? messages.size(): 0)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true)
        .setContentText(message)
        .setContentIntent(pendingIntent);

    if (messages.size() <= 1) {
      notification = new Notification.BigTextStyle(notificationBuilder).bigText(message).build();
    } else {
      // With more than seven texts the summary passes the excess, so 10 texts pass 3; every text
      // is still added as a line.
      Notification.InboxStyle inboxStyle = new Notification.InboxStyle(notificationBuilder)
          .setBigContentTitle(title)
          .setSummaryText((messages.size() > 7)? getString(R.string.mesaj_daha, messages.size() - 7): null);
      for (String line: messages)
        inboxStyle.addLine(line);
      notification = inboxStyle.build();
    }
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
  }

  /**
   * ledLight "0" uses the app's primary color and "-1" means no light. Any other value goes to
   * Color.parseColor, which throws on text it cannot parse.
   */
  private void applyLedSettings() {
    int color = 0;
    if (settings.ledLight.equals("0"))
        color = getResources().getColor(R.color.colorPrimary);
    else if (settings.ledLight.equals("-1"))
      return;
    else
      color = Color.parseColor(settings.ledLight);
    notification.ledARGB = color;
    // The LED stays on for 60000 ms, one minute.
    notification.ledOnMS = 60000;
    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
  }

  /**
   * vibrate "0" uses the system default and "-1" means none. Any other value is a length in
   * milliseconds: "500" becomes the pattern {0, 500}, with no delay and 500 ms of buzz.
   * Non-numeric text makes Long.valueOf throw.
   */
  private void applyVibration() {
    if (settings.vibrate.equals("0")) {
      notification.defaults |= Notification.DEFAULT_VIBRATE;
    } else if (settings.vibrate.equals("-1")) {

    } else {
      notification.vibrate = new long[] {0, Long.valueOf(settings.vibrate)};
    }
  }

  protected void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  public void clearMessages(String jid) {
    // Dropping the list makes the next message from this contact start a new single-message
    // notification.
    messagesByJid.remove(jid);
  }

  protected void logError(String message) {
    Log.e("Service", message);
  }

  protected void logInfo(String message) {
    Log.i("Service", message);
  }

  public void cancelNotification(String jid) {
    // The id mapping and message list stay, so a later message reuses the same id and still counts
    // the earlier texts.
    if (notificationIds.containsKey(jid)){
      int id = (Integer) notificationIds.get(jid);
      notificationManager.cancel(id);
    }
  }

}
