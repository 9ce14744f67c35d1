/*
 * Hosts StatisticsFragment as the activity's whole content, with an up button that finishes the
 * activity.
 */
package mobi.welrenex.android.Preference.Settings;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class StatisticsPreference extends ActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// replace rather than add means a fragment restored after recreation is swapped for a
		// fresh one, not stacked under it.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new StatisticsFragment()).commit();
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
}
