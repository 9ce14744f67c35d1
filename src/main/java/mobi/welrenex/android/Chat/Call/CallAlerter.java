package mobi.welrenex.android.Chat.Call;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import mobi.welrenex.android.Over.Service.MessageService;
import mobi.welrenex.android.R;

/**
 * Extends Handler so the controller can be wrapped in a Messenger.
 */
public class CallAlerter extends Handler {
    String notificationTag = "WindowCallNotification";
    NotificationManager notificationManager = null;
    Vibrator vibrator = null;
    MediaPlayer ringtonePlayer = null;
    public MessageService messageService;

    public CallAlerter(MessageService paramService) {
        messageService = paramService;
    }

    void showNotification(String paramString) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) messageService.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(messageService);
        localBuilder.setPriority(Notification.PRIORITY_MAX);
        localBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Ongoing, so it stays until cancelNotification.
        localBuilder.setOngoing(true);
        Intent intent = new Intent(messageService, WindowCall.class);
        PendingIntent localPendingIntent = PendingIntent.getActivity(messageService, 0, intent, 1);
        localBuilder.setContentTitle("ChatApp").setContentText(paramString).setContentIntent(localPendingIntent);
        Notification localNotification = localBuilder.build();
        // Fixed id 1, so a new call's notification replaces the previous one.
        notificationManager.notify(1, localNotification);
    }

    void cancelNotification() {
        if (notificationManager != null) {
            // Only the call's id 1; chat notifications stay.
            notificationManager.cancel(1);
        }
    }

    void startVibration() {
        if (vibrator == null) {
            vibrator = (Vibrator) messageService.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator.hasVibrator()) {
            // Waits 1000 ms, vibrates 1000 ms, pauses 500 ms, vibrates 1000 ms; repeat index 0
            // loops until stopVibration.
            long[] arrayOfLong = {1000L, 1000L, 500L, 1000L};
            vibrator.vibrate(arrayOfLong, 0);
        }
    }

    void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Played on the caller's side after the invite goes out; loops until stopRingtone.
     */
    void playCallSound() {
        startPlayback(Uri.parse("android.resource://" + messageService.getPackageName() + "/2131165184"), 8);
    }

    void playDefaultRingtone() {
        startPlayback(getDefaultRingtoneUri(), 2);
    }

    void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Falls back from ringtone to alarm to notification; if all are null, playback fails and is
     * only logged.
     */
    Uri getDefaultRingtoneUri() {
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (ringtone == null) {
            ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (ringtone == null) {
                ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }
        return ringtone;
    }

    /**
     * Looping means the sound plays until stopRingtone. Failures are only logged; the call
     * continues silently.
     */
    void startPlayback(Uri paramUri, int paramInt) {
        ringtonePlayer = new MediaPlayer();
        try {
            ringtonePlayer.setDataSource(messageService, paramUri);
            ringtonePlayer.setAudioStreamType(paramInt);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.prepare();
            ringtonePlayer.start();
        } catch (Exception localException) {
            localException.printStackTrace();
            Log.e(notificationTag, "createMediaPlayer: " + localException.getMessage());
        }
    }

}
