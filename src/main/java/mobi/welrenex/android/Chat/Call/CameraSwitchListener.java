/*
 * Click listener that sends SWITCH_CAMERA with no payload through WindowCall.sendMessage, ignoring
 * whether the send succeeded.
 */
package mobi.welrenex.android.Chat.Call;

import android.view.View;

class CameraSwitchListener implements View.OnClickListener {
	final WindowCall activity;

	CameraSwitchListener(WindowCall callScreen) {
		super();
		this.activity = callScreen;
	}

	public void onClick(View view) {
		this.activity.sendMessage(CallEvent.SWITCH_CAMERA, null);
	}
}
