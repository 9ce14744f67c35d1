/*
 * Click listener that forwards a tap on the call screen's accept button to WindowCall.sendAccept,
 * which sends ACCEPT to the listener.
 */
package mobi.welrenex.android.Chat.Call;

import android.view.View;

class AcceptListener implements View.OnClickListener {
	final WindowCall activity;

	AcceptListener(WindowCall windowCall) {
		this.activity = windowCall;
	}

	public void onClick(View view) {
		this.activity.sendAccept();
	}
}
