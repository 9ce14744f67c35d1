/*
 * Runs the call state machine inside MessageService, one call at a time. Signals from the peer and
 * local requests to start a call come in through handleCallEvent. Messages from the WindowCall
 * activity come in through handleMessage, which this class receives as a Handler through the
 * Messenger put in the window's intent. The current call lives in idle, userId, callType and
 * callState, and closeCall resets them all. A single timeoutTask on handler enforces one deadline
 * per phase, each startTimeout replaces the previous one, and an expired deadline closes the call
 * with a hang-up.
 */
package mobi.welrenex.android.Chat.Call;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import mobi.welrenex.android.ChatActivity;
import mobi.welrenex.android.ChatOptions;
import mobi.welrenex.android.Over.Service.MessageService;
import mobi.welrenex.android.R;

public class CallWindowController extends CallAlerter {

    /**
     * Seconds counted by CallTimeoutTask in the current phase; stopTimeout resets it to 0.
     */
    public int elapsedSeconds;
    int callState;
    String callMessage;
    String userId;
    int callType;
    int timeoutLimit;
    Activity activity;
    CallConnection callConnection;
    String logTag = "WindowCallCommunication";
    /**
     * False from a local call start or an accepted RING until closeCall.
     */
    boolean idle = true;
    Messenger messenger = null;
    /**
     * Bound to the Looper of the thread that builds the controller, and the timeout ticks run
     * there.
     */
    Handler handler = new Handler();
    Runnable timeoutTask = new CallTimeoutTask(this);

    public CallWindowController(MessageService service) {
        super(service);
    }

    public void openCallWindow() {
        Log.e(logTag, "openCallWindow");

        // create call window using intent
        Intent intent = new Intent(messageService, WindowCall.class);
        // set it as a new task / window
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // send Messenger object to start communication with
        // new window as well as detail info about call
        intent.putExtra("listener", new Messenger(CallWindowController.this));
        intent.putExtra("userId", userId);
        intent.putExtra("call_type", callType);

        // A jid with no roster row shows as the jid itself.
        ChatOptions contact = ChatActivity.loadContact(messageService, userId);
        showNotification(messageService.getString(R.string.call_active) + " - " +
                (contact != null ? contact.alias : userId));
        // start activity
        messageService.startActivity(intent);
    }

    /**
     * notifyWindow tells the window the call ended; sendHangUp sends HANG_UP to the peer.
     */
    public void closeCall(boolean notifyWindow, boolean sendHangUp) {
        Log.e(logTag, "closeConnection:");
        // HANG_UP must go out before userId is cleared below, because sendSignal addresses it to
        // userId.
        if (sendHangUp) {
            sendSignal(CallType.HANG_UP, null);
        }
        if (notifyWindow) {
            sendToActivity(CallEvent.END, null);
        }
        stopRingtone();
        stopVibration();
        cancelNotification();
        callState = 0;
        callMessage = null;
        userId = null;
        callType = 0;
        stopTimeout();
        activity = null;
        // The next call's window registers its own messenger.
        messenger = null;
        if (callConnection != null) {
            // Passing false keeps disconnect from calling back into closeCall.
            callConnection.disconnect(false);
            callConnection = null;
        }
        idle = true;
    }

    //receive messages from Activity
    @Override
    public void handleMessage(Message message) {
        Log.e(logTag, "srvc-handleMessage:" + message.what);
        if (message.what == CallEvent.REGISTER) {
            // The window sends its Messenger and its Activity. The state is pushed at once because
            // transitions made before the window registered were not sent.
            Object[] registration = (Object[]) message.obj;
            messenger = (Messenger) registration[0];
            activity = (Activity) registration[1];
            sendStateToActivity();
            return;
        }
        if (message.what == CallEvent.ACCEPT) {
            // The side that accepts becomes the WebRTC initiator and sends the offer; the caller
            // answers it in handleCallEvent.
            transitionTo(CallEvent.CONNECTING, true);
            startTimeout(55);
            callConnection = new CallConnection(activity, this, true, this.callType);
            stopRingtone();
            stopVibration();
            return;
        }
        if (message.what == CallEvent.END) {
            // The window already knows the call ended, so END is not sent back to it; the peer
            // gets HANG_UP.
            closeCall(false, true);
            return;
        }
        if (message.what == CallEvent.SWITCH_CAMERA) {
            callConnection.switchCamera();
            return;
        }
    }

    /**
     * type is the signal type and content its content; local gates starting an outgoing call.
     */
    public void handleCallEvent(String peer, int type, String content, boolean local) {
        Log.e(logTag, "t:" + type + " c:" + content);
        if (peer == null) {
            return;
        }
        if ((type == CallType.AUDIO_CALL) || (type == CallType.VIDEO_CALL)) {
            if (local) {
                // Resets any earlier call; idle and userId are set only afterwards because
                // closeCall clears them. Nothing to reset (or hang up to) when idle.
                if (!idle) closeCall(true, true);
                idle = false;
                userId = peer;
                callType = type;
                transitionTo(CallEvent.CONNECTING, false);
                openCallWindow();
                // The peer receives the invite type and has 10 s to reply READY, or the call
                // closes.
                sendXmppMessage(userId, mapCallType(type), null);
                startTimeout(10);
                playCallSound();
            }
            return;
        }
        if ((type == CallType.AUDIO_INVITE) || (type == CallType.VIDEO_INVITE)) {
            if (idle) {
                // A busy callee refuses with HANG_UP, and local state is unchanged in both cases.
                sendXmppMessage(peer, CallType.READY, null);
            } else {
                sendXmppMessage(peer, CallType.HANG_UP, null);
            }
            return;
        }
        if (type == CallType.READY) {
            // READY from any peer other than the invited one is ignored.
            if ((!idle) && (peer.equals(userId))) {
                transitionTo(CallEvent.CALLING, true);
                // The content is the invite type in decimal. For example, VIDEO_CALL becomes
                // VIDEO_INVITE, which the callee parses and keeps as its callType.
                sendXmppMessage(peer, CallType.RING, mapCallType(callType) + "");
                startTimeout(65);
            }
            return;
        }
        if (type == CallType.RING) {
            // A RING that arrives while busy is dropped without a reply.
            if ((!idle)) {
                return;
            }
            int ringType;
            try {
                ringType = Integer.parseInt(content);
            } catch (NumberFormatException e) {
                Log.e(logTag, "ring: " + e.getMessage());
                return;
            }
            idle = false;
            userId = peer;
            callType = ringType;
            transitionTo(CallEvent.CALLING, false);
            startVibration();
            playDefaultRingtone();
            openCallWindow();
            startTimeout(55);
            return;
        }
        if (type == CallType.HANG_UP) {
            if ((!idle) && (peer.equals(userId))) {
                stopRingtone();
                // If the call was connected, ENDED shows for 3 s. Otherwise the caller, whose
                // callType is AUDIO_CALL or VIDEO_CALL, shows BUSY for 5 s, while the callee,
                // which holds an invite type from RING, closes at once.
                if (callState == CallEvent.CONNECTED) {
                    transitionTo(CallEvent.ENDED, true);
                    startTimeout(3);
                } else {
                    if ((callType == CallType.AUDIO_CALL) || (callType == CallType.VIDEO_CALL)) {
                        transitionTo(CallEvent.BUSY, true);
                        startTimeout(5);
                    } else {
                        closeCall(true, false);
                    }
                }
            }
        } else if ((type == CallType.CANDIDATE) || (type == CallType.OFFER) || (type == CallType.ANSWER)) {
            // Signals from anyone but the current peer, or signals that arrive with no call, are
            // dropped.
            if ((idle) || (!peer.equals(userId))) {
                return;
            }
            if (type == CallType.OFFER) {
                transitionTo(CallEvent.CONNECTING, true);
                // The offer reaches the caller, which gets 50 s to connect and stops its outgoing
                // sound.
                startTimeout(50);
                stopRingtone();
            }
            // The first signal creates the answering connection, and later signals reuse it.
            if(callConnection == null) {
                callConnection = new CallConnection(activity, this, false, callType);
            }
            callConnection.handleSignal(type, content);
        }
    }

    /**
     * VIDEO_CALL maps to VIDEO_INVITE, and any other value maps to AUDIO_INVITE.
     */
    int mapCallType(int type) {
        int inviteType = CallType.AUDIO_INVITE;
        if (type == CallType.VIDEO_CALL) {
            inviteType = CallType.VIDEO_INVITE;
        }
        return inviteType;
    }

    void startTimeout(int seconds) {
        // Keeps only one tick chain queued and restarts the count at 0; the post runs the first
        // tick at once.
        stopTimeout();
        timeoutLimit = seconds;
        handler.post(timeoutTask);
    }

    void stopTimeout() {
        handler.removeCallbacks(timeoutTask);
        elapsedSeconds = 0;
        timeoutLimit = 0;
    }

    /**
     * Returns false when the send throws, including when no window has registered a messenger yet.
     */
    boolean sendToActivity(int what, Object obj) {
        boolean sent = true;
        try {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            messenger.send(message);
        } catch (Exception e) {
            Log.e(logTag, "sendActivity: " + e.getMessage());
            sent = false;
        }
        return sent;
    }

    public void sendSignal(int type, String content) {
        sendXmppMessage(userId, type, content);
    }

    public void sendXmppMessage(String to, int type, String content) {
        try {
            messageService.sendMessage(to, CallMessage.toJson(type, content));
        } catch (Exception e) {
            // Send failures are only logged, so a lost signal shows up as a timeout.
            Log.e(logTag, "sendXMPPMessage: " + e.getMessage());
        }
    }

    void transitionTo(int state, boolean notifyWindow) {
        // Clears callMessage, which only the connected state sets, to its start time.
        setState(state, null, notifyWindow);
    }

    /**
     * notifyWindow true pushes the new state to the window.
     */
    void setState(int state, String message, boolean notifyWindow) {
        callState = state;
        callMessage = message;
        if (notifyWindow) {
            sendStateToActivity();
        }
    }

    void sendStateToActivity() {
        sendToActivity(callState, callMessage);
    }

}
