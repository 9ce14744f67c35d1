/*
 * Receives the result of the asynchronous request started by ContactUsPreference.onClickSend and
 * puts the send button's label back to its normal text on both outcomes.
 */
package mobi.welrenex.android.Preference.Settings;

import com.gc.materialdesign.widgets.Dialog;
import com.gc.materialdesign.views.ButtonFlat;
import com.loopj.android.http.AsyncHttpResponseHandler;

import mobi.welrenex.android.R;

import org.apache.http.Header;

class AvatarUploadHandler extends AsyncHttpResponseHandler {
	final ButtonFlat sendButton;
	final ContactUsPreference preference;

	AvatarUploadHandler(ContactUsPreference contactUsPreference, ButtonFlat button) {
		preference = contactUsPreference;
		sendButton = button;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] result) {
		sendButton.setText(preference.getString(R.string.gonder));
		// The dialog is created with an empty title and message.
		new Dialog(preference, "", "").show();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		sendButton.setText(preference.getString(R.string.gonder));
		// Re-enabling happens only on failure, so the user can try again after an error.
		sendButton.setEnabled(true);
	}
};
