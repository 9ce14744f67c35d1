/*
 * Handler behind the Messenger that WindowCall registers, turning incoming codes into screen
 * actions. END clears sendHangupOnDestroy before finishing, so onDestroy does not send END back to
 * the listener. Code 0 just finishes. CALLING, CONNECTING, BUSY, CONNECTED and ENDED go to
 * applyCallState with message.obj. After END, the code is still checked, but no display update
 * follows.
 */
package mobi.welrenex.android.Chat.Call;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class CallHandler extends Handler {
	final WindowCall activity;

	CallHandler(WindowCall windowCall) {
		this.activity = windowCall;
	}

	@Override
	public void handleMessage(Message message) {
		Log.e(this.activity.tag, "handleMessage: " + message.what);
		if (message.what == CallEvent.END) {
			this.activity.sendHangupOnDestroy = false;
			this.activity.finish();
		}
		if (message.what != 0) {
			// Only these five codes change the display. END falls through here.
			if ((message.what == CallEvent.BUSY || message.what == CallEvent.CONNECTING)
					|| (message.what == CallEvent.CONNECTED || message.what == CallEvent.CALLING)
					|| message.what == CallEvent.ENDED) {
				// obj must be a String or null, or the cast throws ClassCastException; for
				// CONNECTED it is the call start time in epoch milliseconds.
				this.activity.applyCallState(message.what, (String) message.obj);
			}
		} else {
			this.activity.finish();
		}
	}
}
