package mobi.welrenex.android.Chat.Call;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Audio of one call. init() puts the device into call mode and picks the route: the wired headset
 * when one is plugged in, else the earpiece on a phone, else the speaker. close() restores the
 * earlier state. The Runnable given to create runs on the main thread once the route is set.
 */
class CallMediaManager {
    private final Context context;
    private final Runnable onChange;
    // Main looper, whichever thread builds the connection.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioManager audioManager;
    private int savedMode;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;
    AudioRoute route;

    private CallMediaManager(Context context, Runnable onChange) {
        this.context = context;
        this.onChange = onChange;
    }

    static CallMediaManager create(Context context, Runnable onChange) {
        return new CallMediaManager(context, onChange);
    }

    void init() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        if (audioManager.isWiredHeadsetOn()) {
            route = AudioRoute.WIRED_HEADSET;
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            route = AudioRoute.EARPIECE;
        } else {
            route = AudioRoute.SPEAKER_PHONE;
        }
        audioManager.setSpeakerphoneOn(route == AudioRoute.SPEAKER_PHONE);
        handler.post(new ActionRunnable(this));
    }

    void close() {
        handler.removeCallbacksAndMessages(null);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
            audioManager.setMicrophoneMute(savedMicrophoneMute);
            audioManager.setMode(savedMode);
            audioManager = null;
        }
    }

    void runScheduledTask() {
        onChange.run();
    }
}
