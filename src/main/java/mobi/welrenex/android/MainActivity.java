package mobi.welrenex.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.FirstStart.ProfileConfigurationActivity;
import mobi.welrenex.android.FirstStart.SplashScreenActivity;
import mobi.welrenex.android.chats.SettingsFragment;
import mobi.welrenex.android.users.TwitterHelper;

public class MainActivity extends ActionBarActivity {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final Intent intent = getIntent();

		// The order matters: a non-root launch is closed before any redirect, and stored
		// credentials are checked before profile configuration. Only the last branch builds the
		// UI.
		if (!isTaskRoot()) {
			// Avoid loading MainActivity when not launched normally
			finish();
		} else if (!SplashScreenActivity.hasStoredCredentials()) {
			// Show splash view to user
			final Intent splash = new Intent(this, SplashScreenActivity.class);
			startActivity(splash);
			finish();
		} else if (!ProfileConfigurationActivity.isProfileConfigured()) {
			// Show profile configuration view to user
			final Intent configuration = new Intent(this,
					ProfileConfigurationActivity.class);
			startActivity(configuration);
			finish();
		} else {
			// Setup pager
			tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(),
					this);
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			
			// Start pager on the second tab
			viewPager.setCurrentItem(TabIndex.chatTab);
			// Prevent unloading of adapter
			viewPager.setOffscreenPageLimit(2);

			// Show current profile's screen name in action bar
			setCapitalizedTitle(MyApplication.settings.twitterScreenName);

			// This runs only after the pager is set up and only for a fully configured user, so a
			// chat link never opens from the splash or configuration paths.
			handleIntent(intent);
			syncVersionInfo();

			// Remove shadow from action bar
			getSupportActionBar().setElevation(0);
		}
	}

	/**
	 * The settings tab's tone picker is started from this activity, so its result is handed on to
	 * that tab's preferences.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment fragment : getSupportFragmentManager().getFragments())
			if (fragment instanceof SettingsFragment)
				fragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call starts a new ProfileLoadTask thread. The version fetch runs only when the stored
	 * code is null or differs from the current one.
	 */
	void syncVersionInfo() {
		new Thread(new ProfileLoadTask(this)).start();
		
		// Refresh when the stored version code differs from the current one
		final String versionCode = "" + getVersionCode(this);
		if (MyApplication.settings.lastVersion == null
				|| !MyApplication.settings.lastVersion.equals(versionCode)) {
			TwitterHelper.fetchInfo(null, new VersionCheckCallback(this, versionCode));
		}
	}

	/**
	 * Returns -1 when the own package name cannot be resolved.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(context.getClass().getSimpleName(), "Name not found", e);
		}
		return versionCode;
	}

	/**
	 * A chat opens only when the data string and both extras are present. Any missing one makes
	 * this a no-op.
	 */
	void handleIntent(Intent intent) {
		final String imgProfileFilename = intent
				.getStringExtra(ChatActivity.EXTRA_IMGPROFILE);
		final String name = intent
				.getStringExtra(ChatActivity.EXTRA_USERNAME);
		final String jid = intent.getDataString();

		if (jid != null && imgProfileFilename != null && name != null) {
			ChatActivity.startChat(this, jid, name, imgProfileFilename, null);
		}
	}

	/**
	 * For example, "alice" becomes "Alice". A null or empty title throws inside the try and falls
	 * back to "Welrenex".
	 */
	void setCapitalizedTitle(String title) {
		// Change first character to uppercase and set the title
		ActionBar supportActionBar = getSupportActionBar();
		try {
			supportActionBar.setTitle(title.substring(0, 1).toUpperCase() + title.substring(1));
		} catch (Exception e) {
			supportActionBar.setTitle("Welrenex");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		final MenuItem menuItem = menu.findItem(R.id.menu_main_action_search);
		final SearchView actionSearch = (SearchView) MenuItemCompat
				.getActionView(menuItem);

		// styleSearchView also disables iconifying, so the field shows expanded inside the action
		// view.
		SearchActivity.styleSearchView(actionSearch);
		
		actionSearch.setOnQueryTextListener(new MainSearchQueryListener(this, menuItem));
		actionSearch.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, actionSearch, menuItem));
		
		return super.onCreateOptionsMenu(menu);
	}
}
