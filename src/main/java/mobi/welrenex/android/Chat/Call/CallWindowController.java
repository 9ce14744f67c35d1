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

/**
 * Runs at most one call at a time: idle is false while a call with userId is in progress. As a
 * Handler it also receives the call window's messages.
 */
public class CallWindowController extends CallAlerter {

    public int elapsedSeconds;
    int callState;
    String callMessage;
    String userId;
    int callType;
    int timeoutLimit;
    Activity activity;
    CallConnection callConnection;
    String logTag = "WindowCallCommunication";
    boolean idle = true;
    Messenger messenger = null;
    Handler handler = new Handler();
    Runnable timeoutTask = new CallTimeoutTask(this);

    public CallWindowController(MessageService paramService) {
        super(paramService);
    }

    /**
     * The window gets a Messenger wrapping this controller, and its replies arrive in
     * handleMessage. NEW_TASK is needed because the activity is started from the service context.
     */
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
     * paramBoolean1 tells the window the call ended; paramBoolean2 sends HANG_UP to the peer.
     */
    public void closeCall(boolean paramBoolean1, boolean paramBoolean2) {
        Log.e(logTag, "closeConnection:");
        // HANG_UP must go out before userId is cleared below, because sendSignal addresses userId.
        if (paramBoolean2) {
            sendSignal(CallType.HANG_UP, null);
        }
        if (paramBoolean1) {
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
            // Passing false keeps the connection from calling closeCall back into this method.
            callConnection.disconnect(false);
            callConnection = null;
        }
        idle = true;
    }

    //receive messages from Activity
    @Override
    public void handleMessage(Message paramMessage) {
        Log.e(logTag, "srvc-handleMessage:" + paramMessage.what);
        // REGISTER carries Object[]{Messenger, Activity}. Sending the state lets the window show
        // transitions made with transitionTo(..., false) before it registered.
        if (paramMessage.what == CallEvent.REGISTER) {
            Object[] tmp = (Object[]) ((Object[]) paramMessage.obj);
            messenger = (Messenger) tmp[0];
            activity = (Activity) tmp[1];
            sendStateToActivity();
            return;
        }
        if (paramMessage.what == CallEvent.ACCEPT) {
            transitionTo(CallEvent.CONNECTING, true);
            startTimeout(55);
            // The answering side creates the offer; the calling side builds its connection on the
            // first signal it receives.
            callConnection = new CallConnection(activity, this, true, this.callType);
            stopRingtone();
            stopVibration();
            return;
        }
        if (paramMessage.what == CallEvent.END) {
            closeCall(false, true);
            return;
        }
        if (paramMessage.what == CallEvent.SWITCH_CAMERA) {
            callConnection.stopMedia();
            return;
        }
    }

    /**
     * paramString1 is the peer, paramInt the signal type, paramString2 its content; paramBoolean
     * gates starting an outgoing call.
     */
    public void handleCallEvent(String paramString1, int paramInt, String paramString2, boolean paramBoolean) {
        Log.e(logTag, "t:" + paramInt + " c:" + paramString2);
        if (paramString1 == null) {
            return;
        }
        if ((paramInt == CallType.AUDIO_CALL) || (paramInt == CallType.VIDEO_CALL)) {
            if (paramBoolean) {
                // Resets any earlier call; idle and userId are set only afterwards because
                // closeCall clears them. Nothing to reset (or hang up to) when idle.
                if (!idle) closeCall(true, true);
                idle = false;
                userId = paramString1;
                callType = paramInt;
                transitionTo(CallEvent.CONNECTING, false);
                openCallWindow();
                sendXmppMessage(userId, mapCallType(paramInt), null);
                // The peer has 10 s to reply READY.
                startTimeout(10);
                playCallSound();
            }
            return;
        }
        if ((paramInt == CallType.AUDIO_INVITE) || (paramInt == CallType.VIDEO_INVITE)) {
            // Reply only, no local state change; a busy line answers HANG_UP.
            if (idle) {
                sendXmppMessage(paramString1, CallType.READY, null);
            } else {
                sendXmppMessage(paramString1, CallType.HANG_UP, null);
            }
            return;
        }
        if (paramInt == CallType.READY) {
            if ((!idle) && (paramString1.equals(userId))) {
                transitionTo(CallEvent.CALLING, true);
                // RING content is the invite code as decimal text, e.g. VIDEO_CALL sends
                // VIDEO_INVITE.
                sendXmppMessage(paramString1, CallType.RING, mapCallType(callType) + "");
                startTimeout(65);
            }
            return;
        }
        if (paramInt == CallType.RING) {
            if ((!idle)) {
                return;
            }
            int ringType;
            try {
                // Unparseable ring content drops the ring and leaves this side idle.
                ringType = Integer.parseInt(paramString2);
            } catch (NumberFormatException e) {
                Log.e(logTag, "ring: " + e.getMessage());
                return;
            }
            idle = false;
            userId = paramString1;
            // The callee stores the invite code, so callType later tells callee from caller.
            callType = ringType;
            transitionTo(CallEvent.CALLING, false);
            startVibration();
            playDefaultRingtone();
            openCallWindow();
            startTimeout(55);
            return;
        }
        if (paramInt == CallType.HANG_UP) {
            if ((!idle) && (paramString1.equals(userId))) {
                stopRingtone();
                // After a connected call, ENDED is shown for 3 s and then the timeout closes the
                // call.
                if (callState == CallEvent.CONNECTED) {
                    transitionTo(CallEvent.ENDED, true);
                    startTimeout(3);
                } else {
                    // Only the caller holds CALL codes, so the caller shows BUSY for 5 s, while
                    // the callee closes at once without sending HANG_UP back.
                    if ((callType == CallType.AUDIO_CALL) || (callType == CallType.VIDEO_CALL)) {
                        transitionTo(CallEvent.BUSY, true);
                        startTimeout(5);
                    } else {
                        closeCall(true, false);
                    }
                }
            }
        } else if ((paramInt == CallType.CANDIDATE) || (paramInt == CallType.OFFER) || (paramInt == CallType.ANSWER)) {
            // Signals from anyone but the current peer are dropped.
            if ((idle) || (!paramString1.equals(userId))) {
                return;
            }
            if (paramInt == CallType.OFFER) {
                transitionTo(CallEvent.CONNECTING, true);
                startTimeout(50);
                stopRingtone();
            }
            // On the caller this is created here as non-initiator.
            if(callConnection == null) {
                callConnection = new CallConnection(activity, this, false, callType);
            }
            callConnection.handleSignal(paramInt, paramString2);
        }
    }

    /**
     * Every value except VIDEO_CALL, including AUDIO_CALL, maps to AUDIO_INVITE.
     */
    int mapCallType(int paramInt) {
        int i = CallType.AUDIO_INVITE;
        if (paramInt == CallType.VIDEO_CALL) {
            i = CallType.VIDEO_INVITE;
        }
        return i;
    }

    /**
     * Only one countdown runs; restarting resets it. The task's first run is posted immediately.
     */
    void startTimeout(int paramInt) {
        stopTimeout();
        timeoutLimit = paramInt;
        handler.post(timeoutTask);
    }

    void stopTimeout() {
        handler.removeCallbacks(timeoutTask);
        elapsedSeconds = 0;
        timeoutLimit = 0;
    }

    /**
     * messenger stays null until REGISTER; the exception is caught and false is returned.
     */
    boolean sendToActivity(int paramInt, Object obj) {
        boolean bool = true;
        try {
            Message localMessage = new Message();
            localMessage.what = paramInt;
            localMessage.obj = obj;
            messenger.send(localMessage);
        } catch (Exception localException) {
            Log.e(logTag, "sendActivity: " + localException.getMessage());
            bool = false;
        }
        return bool;
    }

    public void sendSignal(int paramInt, String paramString) {
        sendXmppMessage(userId, paramInt, paramString);
    }

    /**
     * Send failures are only logged; call state does not change.
     */
    public void sendXmppMessage(String paramString1, int paramInt, String paramString2) {
        try {
            messageService.sendMessage(paramString1, CallMessage.toJson(paramInt, paramString2));
        } catch (Exception e) {
            Log.e(logTag, "sendXMPPMessage: " + e.getMessage());
        }
    }

    void transitionTo(int paramInt, boolean paramBoolean) {
        setState(paramInt, null, paramBoolean);
    }

    /**
     * paramBoolean true pushes the new state to the window.
     */
    void setState(int paramInt, String message, boolean paramBoolean) {
        callState = paramInt;
        callMessage = message;
        if (paramBoolean) {
            sendStateToActivity();
        }
    }

    void sendStateToActivity() {
        sendToActivity(callState, callMessage);
    }

}
