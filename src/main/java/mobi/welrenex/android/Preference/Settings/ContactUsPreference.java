/*
 * Shows the contact-us screen with an up button. onClickSend switches the send button to a sending
 * label, disables it, and starts an asynchronous GET whose outcome is reported by
 * AvatarUploadHandler.
 */
package mobi.welrenex.android.Preference.Settings;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.gc.materialdesign.views.ButtonFlat;
import com.loopj.android.http.AsyncHttpClient;

import mobi.welrenex.android.R;

public class ContactUsPreference extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	public void onClickSend(View v) {
		ButtonFlat button = (ButtonFlat) v;
		button.setText(getString(R.string.sending));
		// Disabling keeps a second request from starting while one is pending.
		button.setEnabled(false);
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler gets the button so it can restore its label when the request ends.
		client.get("", new AvatarUploadHandler(this, button));
	}

}
