/*
 * Raises and clears the local signals of a call: an ongoing top-priority notification whose tap
 * opens WindowCall, a repeating vibration, and a looping sound on one MediaPlayer. The system
 * services come from the owning MessageService and are fetched on first use, so each stop method
 * checks for null and can run even if its start never ran. It extends Handler so that a subclass
 * can receive window messages on it.
 */
package mobi.welrenex.android.Chat.Call;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import mobi.welrenex.android.Over.Service.MessageService;
import mobi.welrenex.android.R;

public class CallAlerter extends Handler {
    /**
     * Used only as the log tag for playback errors.
     */
    String notificationTag = "WindowCallNotification";
    NotificationManager notificationManager = null;
    Vibrator vibrator = null;
    MediaPlayer ringtonePlayer = null;
    public MessageService messageService;

    public CallAlerter(MessageService service) {
        messageService = service;
    }

    void showNotification(String text) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) messageService.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(messageService);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setOngoing(true);
        Intent intent = new Intent(messageService, WindowCall.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(messageService, 0, intent, 1);
        builder.setContentTitle("ChatApp").setContentText(text).setContentIntent(pendingIntent);
        // Id 1 is the id that cancelNotification removes, so a new call replaces the earlier call
        // notification instead of adding a second one.
        notificationManager.notify(1, builder.build());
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
            // The values are delay, on, off, on in ms, and repeat index 0 loops from the start:
            // wait 1 s, buzz 1 s, pause 0.5 s, buzz 1 s, then again until stopVibration.
            long[] pattern = {1000L, 1000L, 500L, 1000L};
            vibrator.vibrate(pattern, 0);
        }
    }

    void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    void playCallSound() {
        // Plays a sound packaged with the app on the DTMF stream, looping like the ringtone.
        startPlayback(Uri.parse("android.resource://" + messageService.getPackageName() + "/2131165184"), AudioManager.STREAM_DTMF);
    }

    void playDefaultRingtone() {
        startPlayback(getDefaultRingtoneUri(), AudioManager.STREAM_RING);
    }

    void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Falls back from the ringtone default to the alarm default, then to the notification default,
     * and can still return null.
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
     * Errors are caught and logged, never thrown, so a sound that fails to load leaves the call
     * going on in silence; stopRingtone stops and releases whatever player this leaves.
     */
    void startPlayback(Uri uri, int streamType) {
        ringtonePlayer = new MediaPlayer();
        try {
            ringtonePlayer.setDataSource(messageService, uri);
            ringtonePlayer.setAudioStreamType(streamType);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.prepare();
            ringtonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(notificationTag, "createMediaPlayer: " + e.getMessage());
        }
    }

}
