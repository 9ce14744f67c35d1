package mobi.welrenex.android;

import android.content.DialogInterface;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Chat.Call.CallType;

/**
 * The call dialog's items: 0 starts a voice call to the open chat's jid, 1 a video call.
 */
class CallChoiceListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    CallChoiceListener(final ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            MyApplication.messageService.callController.handleCallEvent(activity.jid, CallType.AUDIO_CALL, null, true);
        } else if (which == 1) {
            MyApplication.messageService.callController.handleCallEvent(activity.jid, CallType.VIDEO_CALL, null, true);
        }
    }
}
