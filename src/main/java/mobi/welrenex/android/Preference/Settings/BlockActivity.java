/*
 * Lists the roster contacts whose block flag is set, using a bare ListView as the whole screen.
 * BlockAdapter turns the query cursor into rows. BlockItemClickListener handles taps by offering
 * to unblock the contact. The up button finishes the activity.
 */
package mobi.welrenex.android.Preference.Settings;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import mobi.welrenex.android.Over.Data.RosterProvider;

public class BlockActivity extends ActionBarActivity {
	BlockAdapter adapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		adapter = new BlockAdapter(this, this, queryBlockedContacts());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BlockItemClickListener(this));

	}

	Cursor queryBlockedContacts() {
		// _id must be in the projection because cursor adapters use it as the row id.
		String[] projection = new String[] { "_id", "jid", "alias", "screen_name" };
		// Only rows with block equal to 1 are returned. Contacts with any other value never appear
		// in this list.
		String selection = "block = 1";
		String[] selectionArgs = null;

		return this.getContentResolver().query(RosterProvider.CONTENT_URI, projection, selection,
				selectionArgs, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// changeCursor closes the query's cursor.
		adapter.changeCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is consumed with true, and every other item is passed to the superclass.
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
