/*
 * Wraps one WebRTC peer connection behind a lazily created singleton. Calls must follow an order:
 * createFactory stores the config and listener, createPeerConnection builds the constraints and
 * connection, then createOffer, or setRemoteDescription followed by createAnswer, drive the SDP
 * exchange through the shared SdpResultObserver. createOffer, createAnswer, setRemoteDescription
 * and addRemoteIceCandidate do nothing while peerConnection is null. All per-call state lives on
 * the instance, which close() detaches from the static slot.
 */
package mobi.welrenex.android.Chat.Call.rtc;

import android.content.Context;

import java.util.LinkedList;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;

/**
 * The one peer connection of the running call; close() drops the instance so the next call starts
 * fresh. The local offer or answer and the local candidates go out through the listener. Remote
 * candidates wait until the remote description is set. The listener hears onConnected when ICE
 * connects and onError on any failure.
 */
public class PeerConnectionClient {
    private static PeerConnectionClient instance;

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private ConnectionConfig config;
    private CallConnectionListener listener;
    private MediaConstraints sdpConstraints;
    private VideoCapturerAndroid videoCapturer;
    // The renderers are only held; nothing in this class draws into them.
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    private SessionDescription localSdp;
    private boolean localSdpSent;
    private final LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<IceCandidate>();
    private final SdpObserver sdpObserver = new SdpResultObserver();

    /**
     * Synchronized so two threads asking at once share one instance; close() resets the slot under
     * the same class lock.
     */
    public static synchronized PeerConnectionClient getInstance() {
        if (instance == null) {
            instance = new PeerConnectionClient();
        }
        return instance;
    }

    /**
     * Must run before createPeerConnection, which dereferences both config and factory.
     */
    public void createFactory(Context context, EglBase.Context eglContext, ConnectionConfig config,
                              CallConnectionListener listener) {
        this.config = config;
        this.listener = listener;
        factory = new PeerConnectionFactory();
    }

    public void createPeerConnection(VideoRenderer.Callbacks localRender, VideoRenderer.Callbacks remoteRender,
                                     SessionConfig sessionConfig) {
        this.localRender = localRender;
        this.remoteRender = remoteRender;
        // Offer and answer share these constraints: audio is always requested, video only when
        // enabled, e.g. videoCallEnabled false gives OfferToReceiveVideo "false".
        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(config.videoCallEnabled)));
        if (config.videoCallEnabled) {
            videoCapturer = new VideoCapturerAndroid();
        }
        // Each connection gets its own IceObserver, whose callbacks report through whatever the
        // listener field holds at that moment.
        peerConnection = factory.createPeerConnection(sessionConfig.iceServers, new IceObserver());
    }

    public void createOffer() {
        if (peerConnection != null) {
            peerConnection.createOffer(sdpObserver, sdpConstraints);
        }
    }

    public void createAnswer() {
        if (peerConnection != null) {
            peerConnection.createAnswer(sdpObserver, sdpConstraints);
        }
    }

    public void setRemoteDescription(SessionDescription sdp) {
        if (peerConnection != null) {
            peerConnection.setRemoteDescription(sdpObserver, sdp);
        }
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        if (peerConnection == null) {
            return;
        }
        // A candidate arriving before the remote offer or answer is applied cannot be added yet,
        // so it waits; onSetSuccess drains the queue in arrival order.
        if (peerConnection.getRemoteDescription() == null) {
            queuedRemoteCandidates.add(candidate);
        } else {
            peerConnection.addIceCandidate(candidate);
        }
    }

    public void switchCamera() {
        if (videoCapturer != null) {
            videoCapturer.switchCamera();
        }
    }

    /**
     * Observer callbacks arriving after this return early on the null peerConnection or listener.
     */
    public void close() {
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }
        factory = null;
        videoCapturer = null;
        listener = null;
        queuedRemoteCandidates.clear();
        // The identity check keeps an old client from clearing a newer singleton created after its
        // close began.
        synchronized (PeerConnectionClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void reportError(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    private class SdpResultObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // A description created after close() is dropped instead of being applied to a closed
            // connection.
            if (peerConnection == null) {
                return;
            }
            // Kept so onSetSuccess can send it once setLocalDescription succeeds.
            localSdp = sdp;
            peerConnection.setLocalDescription(this, sdp);
        }

        /**
         * The local offer or answer goes out once it is set, before its candidates; queued remote
         * candidates are added once the remote description is set.
         */
        @Override
        public void onSetSuccess() {
            if (peerConnection == null) {
                return;
            }
            // onSetSuccess fires for both the local and the remote description, and the flag sends
            // the local one once. For a callee, setting the remote offer succeeds first while
            // localSdp is still null, so nothing goes out until the answer is set.
            if (localSdp != null && !localSdpSent) {
                localSdpSent = true;
                listener.onLocalDescription(localSdp);
            }
            if (peerConnection.getRemoteDescription() != null) {
                while (!queuedRemoteCandidates.isEmpty()) {
                    peerConnection.addIceCandidate(queuedRemoteCandidates.removeFirst());
                }
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // Both failures go through reportError, which stays silent once close() has cleared
            // the listener.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    private class IceObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Forwarded immediately, unlike remote candidates, which may be queued.
            if (listener != null) {
                listener.onIceCandidate(candidate);
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            // Only CONNECTED and FAILED reach the listener; every other ICE state passes silently.
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                if (listener != null) {
                    listener.onConnected();
                }
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                reportError("ICE connection failed.");
            }
        }
    }
}
