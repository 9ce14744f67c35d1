package mobi.welrenex.android.Preference.Settings;

import android.support.v7.app.ActionBarActivity;

/**
 * Adds nothing to ActionBarActivity.
 */
public class SettingsActivity extends ActionBarActivity {
}
