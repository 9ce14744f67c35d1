/*
 * Wraps one WebRTC peer connection for a call and relays its signalling through
 * CallWindowController. The constructor builds the video renderers and the media manager, then
 * creates the peer connection; an initiator sends an offer at once, while the other side waits for
 * one. Remote offers, answers and ICE candidates come in through handleSignal, and local
 * descriptions and candidates go out through sendSignal. Connection success and errors arrive from
 * the client and are passed to the UI thread, where success updates the window and errors tear the
 * call down.
 */
package mobi.welrenex.android.Chat.Call;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;

import mobi.welrenex.android.Chat.Call.rtc.CallConnectionListener;
import mobi.welrenex.android.Chat.Call.rtc.ConnectionConfig;
import mobi.welrenex.android.Chat.Call.rtc.PeerConnectionClient;
import mobi.welrenex.android.Chat.Call.rtc.SessionConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

public class CallConnection implements CallConnectionListener {
    /**
     * Set by DisconnectTask so that repeated error callbacks cause only one disconnect.
     */
    boolean disconnectRequested;
    private PeerConnectionClient peerClient = null;
    private CallMediaManager mediaManager = null;
    Activity activity;
    CallWindowController controller;
    private boolean established;
    private SessionConfig sessionConfig;
    private RendererCommon.ScalingType scalingType;
    private VideoRenderer.Callbacks remoteRenderer;
    private VideoRenderer.Callbacks localRenderer;


    public CallConnection(Activity activity, CallWindowController controller,
                          boolean initiator, int callType) {
        this.activity = activity;
        this.controller = controller;

        // if is a video call
        boolean videoCall = callType == CallType.VIDEO_CALL || callType == CallType.VIDEO_INVITE;

        this.established = false;
        sessionConfig = null;
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        // Both renderers start over the same full area with aspect-fill scaling, and the local
        // preview is created mirrored.
        remoteRenderer = VideoRendererGui.createGuiRenderer(0, 0, 100, 100, scalingType, false);
        localRenderer = VideoRendererGui.createGuiRenderer(0, 0, 100, 100, scalingType, true);
        // Only the first flag changes per call; VP8 video and Opus audio are the codecs.
        ConnectionConfig peerConfig = new ConnectionConfig(videoCall, false, 0, 0, 0, 0, "VP8", true, 0, "opus", true);
        mediaManager = CallMediaManager.create(activity, new PeerSetupTask(
                CallConnection.this));
        mediaManager.init();
        // Runs last because the peer connection needs the renderers created above.
        initPeerConnection(initiator, peerConfig);
    }


    /**
     * The factory has to exist before createPeerConnection. Only the initiator creates an offer;
     * the answerer responds later in applyRemoteDescription.
     */
    private void initPeerConnection(boolean initiator, ConnectionConfig config) {
        peerClient = PeerConnectionClient.getInstance();
        peerClient.createFactory(activity, VideoRendererGui.getEglBaseContext(), config, this);
        sessionConfig = new SessionConfig(getIceServers(), initiator);
        peerClient.createPeerConnection(localRenderer, remoteRenderer, sessionConfig);
        if (sessionConfig.initiator) {
            peerClient.createOffer();
        }
    }

    /**
     * Candidate content is the JSON built by onIceCandidate, and if it fails to parse, the error
     * is printed and the candidate is dropped. Types other than the three handled here are
     * ignored.
     */
    public void handleSignal(int type, String content) {
        if (type == CallType.CANDIDATE) {
            try {
                JSONObject json = new JSONObject(content);
                addIceCandidate(new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate")));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == CallType.ANSWER) {
            applyRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, content));
        } else if (type == CallType.OFFER) {
            applyRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, content));
        }
    }

    private void applyRemoteDescription(SessionDescription sdp) {
        peerClient.setRemoteDescription(sdp);
        // For example, the non-initiator receives OFFER, sets it and answers at once, while the
        // initiator that receives ANSWER only sets it.
        if (!sessionConfig.initiator) {
            peerClient.createAnswer();
        }
    }

    private void addIceCandidate(IceCandidate candidate) {
        peerClient.addRemoteIceCandidate(candidate);
    }

    public void switchCamera() {
        // disconnect sets peerClient to null, so after the call closes this does nothing.
        if (peerClient != null) {
            peerClient.switchCamera();
        }
    }

    final void onRenderingReady() {
    }

    /**
     * closeCall is reached only if peerClient was still open and endCall is true; closeCall
     * passes false, so there is no loop. mediaManager is closed either way.
     */
    public void disconnect(boolean endCall) {
        Log.e("WinCallPConnection", "disconnect");
        if (peerClient != null) {
            peerClient.close();
            peerClient = null;
            if (endCall) {
                controller.closeCall(true, false);
            }
        }
        if (mediaManager != null) {
            mediaManager.close();
            mediaManager = null;
        }
    }

    /**
     * Runs on the UI thread like onError. The message is the start time in decimal millis, which
     * the window's elapsed-time display reads.
     */
    @Override
    public void onConnected() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                established = true;
                // Cancels the connecting deadline that the controller started: 55 s after accept,
                // or 50 s after an offer.
                controller.stopTimeout();
                controller.setState(CallEvent.CONNECTED, String.valueOf(System.currentTimeMillis()), true);
            }
        });
    }

    @Override
    public void onError(String message) {
        // The message is not used. DisconnectTask ends the call through disconnect(true), and does
        // so at most once.
        activity.runOnUiThread(new DisconnectTask(CallConnection.this));
    }

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        // Only the description text goes out. The type travels as OFFER or ANSWER, and
        // handleSignal rebuilds the SessionDescription from both.
        controller.sendSignal(sdp.type == SessionDescription.Type.OFFER ? CallType.OFFER : CallType.ANSWER, sdp.description);
    }

    /**
     * Sent as the JSON that handleSignal reads: id, label and candidate.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", candidate.sdpMid);
            json.put("label", candidate.sdpMLineIndex);
            json.put("candidate", candidate.sdp);
            controller.sendSignal(CallType.CANDIDATE, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * STUN servers only, in insertion order; the list is rebuilt on each call.
     */
    LinkedList getIceServers() {
        LinkedList<PeerConnection.IceServer> result = new LinkedList<>();
        result.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
        result.add(new PeerConnection.IceServer("stun:stun1.l.google.com:19302"));
        result.add(new PeerConnection.IceServer("stun:stun2.l.google.com:19302"));
        result.add(new PeerConnection.IceServer("stun:stun3.l.google.com:19302"));
        result.add(new PeerConnection.IceServer("stun:stun4.l.google.com:19302"));
        // possible stun servers
        result.add(new PeerConnection.IceServer("stun:stun01.sipphone.com"));
        result.add(new PeerConnection.IceServer("stun:stun.ekiga.net"));
        return result;
    }

}
