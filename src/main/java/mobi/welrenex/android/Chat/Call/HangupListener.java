/*
 * Click listener that only finishes the call screen; the END message comes from onDestroy.
 */
package mobi.welrenex.android.Chat.Call;

import android.view.View;

class HangupListener implements View.OnClickListener {
	final WindowCall activity;

	HangupListener(WindowCall windowCall) {
		this.activity = windowCall;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
	}
}
