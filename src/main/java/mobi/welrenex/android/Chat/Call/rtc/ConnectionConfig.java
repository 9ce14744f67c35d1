/*
 * An immutable bundle of call media settings, filled once in the constructor and read by
 * PeerConnectionClient, where videoCallEnabled decides both the video receive constraint and
 * whether a camera capturer is built.
 */
package mobi.welrenex.android.Chat.Call.rtc;

/**
 * Media settings for one call; 0 means the engine's default. Audio-only calls have
 * videoCallEnabled false and add no camera.
 */
public class ConnectionConfig {
    /**
     * With false, PeerConnectionClient sets OfferToReceiveVideo to "false", so the offer or answer
     * does not ask for video.
     */
    public final boolean videoCallEnabled;
    public final boolean loopback;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoStartBitrate;
    public final String videoCodec;
    public final boolean videoCodecHwAcceleration;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean cpuOveruseDetection;

    /**
     * Arguments map one to one onto the fields in declaration order; the runs of adjacent ints and
     * booleans mean a swapped pair still compiles.
     */
    public ConnectionConfig(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight,
                            int videoFps, int videoStartBitrate, String videoCodec,
                            boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec,
                            boolean cpuOveruseDetection) {
        this.videoCallEnabled = videoCallEnabled;
        this.loopback = loopback;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoStartBitrate = videoStartBitrate;
        this.videoCodec = videoCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.cpuOveruseDetection = cpuOveruseDetection;
    }
}
