package mobi.welrenex.android.Chat.Call.rtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * What PeerConnectionClient reports to the call: the link is up, a failure, and the local offer or
 * answer and local candidates, which the call sends to the peer.
 */
public interface CallConnectionListener {

    void onConnected();

    void onError(String message);

    void onLocalDescription(SessionDescription sdp);

    void onIceCandidate(IceCandidate candidate);
}
