package mobi.welrenex.android.Chat.Call.rtc;

import java.util.List;

import org.webrtc.PeerConnection;

/**
 * The ICE servers for one call and whether this side makes the offer.
 */
public class SessionConfig {
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;

    public SessionConfig(List<PeerConnection.IceServer> iceServers, boolean initiator) {
        this.iceServers = iceServers;
        this.initiator = initiator;
    }
}
