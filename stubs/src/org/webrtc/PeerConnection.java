// Stand-in for org.webrtc.PeerConnection (WebRTC Android API, a device stack not served here).
// No media flows and no STUN server is asked. createOffer writes an SDP-like text with one media
// line per kind the constraints ask for (OfferToReceiveAudio / OfferToReceiveVideo); createAnswer
// writes one per media line of the remote offer. Setting the local description gathers one host
// candidate per media line (this host's address and a UDP port bound for the connection). Once both
// descriptions are set the ICE state goes to CONNECTED.
package org.webrtc;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PeerConnection {
    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    /**
     * WebRTC's enum also has CHECKING, COMPLETED and DISCONNECTED; this stub never reports them.
     */
    public enum IceConnectionState {
        NEW,
        CONNECTED,
        FAILED,
        CLOSED
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);
    }

    /**
     * Stored but never read: no STUN or TURN server is contacted, so only host candidates appear,
     * whereas WebRTC gathers server-reflexive and relay candidates through these servers.
     */
    private final List<IceServer> iceServers;
    private final Observer observer;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private DatagramSocket socket;

    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.iceServers = iceServers;
        this.observer = observer;
    }

    /**
     * Every observer callback here runs at once on the caller's thread, whereas WebRTC calls
     * observers later on its own signaling thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        List<String> kinds = new ArrayList<String>();
        if (wants(constraints, "OfferToReceiveAudio")) {
            kinds.add("audio");
        }
        if (wants(constraints, "OfferToReceiveVideo")) {
            kinds.add("video");
        }
        if (iceConnectionState == IceConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
        } else if (kinds.isEmpty()) {
            sdpObserver.onCreateFailure("No media to offer");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(kinds)));
        }
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (iceConnectionState == IceConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
        } else if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("No remote offer to answer");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    writeSdp(mediaKinds(remoteDescription.description))));
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SessionDescription.Type expected = remoteDescription != null
                && remoteDescription.type == SessionDescription.Type.OFFER
                ? SessionDescription.Type.ANSWER : SessionDescription.Type.OFFER;
        String error = check(sdp, expected);
        if (error != null) {
            sdpObserver.onSetFailure(error);
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        gatherCandidates(mediaKinds(sdp.description));
        updateIceState();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SessionDescription.Type expected = localDescription != null
                && localDescription.type == SessionDescription.Type.OFFER
                ? SessionDescription.Type.ANSWER : SessionDescription.Type.OFFER;
        String error = check(sdp, expected);
        if (error != null) {
            sdpObserver.onSetFailure(error);
            return;
        }
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        updateIceState();
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * False when there is no remote description yet, or the candidate names no remote media line.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || iceConnectionState == IceConnectionState.CLOSED) {
            return false;
        }
        if (candidate.sdp == null || !candidate.sdp.startsWith("candidate:") || candidate.sdpMLineIndex < 0
                || candidate.sdpMLineIndex >= mediaKinds(remoteDescription.description).size()) {
            return false;
        }
        // Stored candidates are never used: no connectivity checks run, unlike WebRTC, which
        // checks received candidates.
        remoteCandidates.add(candidate);
        return true;
    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        iceConnectionState = IceConnectionState.CLOSED;
    }

    private String check(SessionDescription sdp, SessionDescription.Type expected) {
        if (iceConnectionState == IceConnectionState.CLOSED) {
            return "PeerConnection is closed";
        }
        if (sdp == null || sdp.type != expected) {
            return "Expected a description of type " + expected;
        }
        if (sdp.description == null || !sdp.description.startsWith("v=0")
                || mediaKinds(sdp.description).isEmpty()) {
            return "Malformed session description";
        }
        return null;
    }

    private void gatherCandidates(List<String> kinds) {
        if (iceConnectionState == IceConnectionState.CLOSED) {
            return;
        }
        try {
            if (socket == null) {
                socket = new DatagramSocket();
            }
        } catch (SocketException e) {
            setIceState(IceConnectionState.FAILED);
            return;
        }
        // RFC 5245 priority of a host candidate for component 1.
        long priority = (126L << 24) + (65535L << 8) + (256 - 1);
        for (int i = 0; i < kinds.size(); i++) {
            observer.onIceCandidate(new IceCandidate(kinds.get(i), i, "candidate:1 1 udp " + priority + " "
                    + hostAddress() + " " + socket.getLocalPort() + " typ host"));
        }
    }

    private void updateIceState() {
        if (localDescription != null && remoteDescription != null
                && iceConnectionState == IceConnectionState.NEW) {
            // CONNECTED comes as soon as both descriptions are set, with no candidate exchange or
            // connectivity check, which WebRTC needs before it reports CONNECTED.
            setIceState(IceConnectionState.CONNECTED);
        }
    }

    private void setIceState(IceConnectionState state) {
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
    }

    private static boolean wants(MediaConstraints constraints, String key) {
        if (constraints != null) {
            for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                if (key.equals(pair.key)) {
                    return "true".equals(pair.value);
                }
            }
        }
        return false;
    }

    private static String writeSdp(List<String> kinds) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(new Random().nextInt(Integer.MAX_VALUE)).append(" 2 IN IP4 ")
                .append(hostAddress()).append("\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        for (String kind : kinds) {
            String codec = "video".equals(kind) ? "100 VP8/90000" : "111 opus/48000/2";
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ")
                    .append(codec.substring(0, codec.indexOf(' '))).append("\r\n");
            sdp.append("a=mid:").append(kind).append("\r\n");
            sdp.append("a=sendrecv\r\n");
            sdp.append("a=rtpmap:").append(codec).append("\r\n");
        }
        return sdp.toString();
    }

    private static List<String> mediaKinds(String sdp) {
        List<String> kinds = new ArrayList<String>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int end = line.indexOf(' ');
                kinds.add(end > 2 ? line.substring(2, end) : line.substring(2));
            }
        }
        return kinds;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, else the loopback address.
     */
    private static String hostAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // falls back to loopback below
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
