/*
 * Cancels the dialog and raises LocationActivity's static awaitingLocationSettings flag, which
 * LocationTimeoutTask checks before retrying requestLocation.
 */
package mobi.welrenex.android.Chat;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final LocationActivity activity;

	CancelClickListener(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		LocationActivity.awaitingLocationSettings = true;
	}
}
