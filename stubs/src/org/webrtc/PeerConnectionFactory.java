// Stand-in for org.webrtc.PeerConnectionFactory (WebRTC Android API, a device stack not served
// here): makes the stand-in PeerConnection.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
            PeerConnection.Observer observer) {
        return new PeerConnection(iceServers, observer);
    }
}
