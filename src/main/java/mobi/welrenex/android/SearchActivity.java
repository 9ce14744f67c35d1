package mobi.welrenex.android;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.Field;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.users.TwitterHelper;
import mobi.welrenex.android.users.UserListListener;
import mobi.welrenex.android.users.UserSearchList;

import twitter4j.Twitter;

public class SearchActivity extends ActionBarActivity {

	ViewPager viewPager;
	ProgressBar progressBar;
	PagerSlidingTabStrip tabStrip;
	LinearLayout listContainer;
	ListView listView;

	UserSearchList searchList;
	public Twitter twitter;

	int currentTab = 0;
	int lastTab = 0;
	boolean searchActive = false;

	boolean[] tabLoaded;

	public UserListListener listener = new SearchToggleListener(this);

    String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null drops any saved instance state, so the screen is always rebuilt from the
		// intent and starts on tab 0.
		super.onCreate(null);
		setContentView(R.layout.activity_search);

        // For remove shadow effect
        getSupportActionBar().setElevation(0);

        // When "keyword" is present, the activity opens straight into search mode and the pager
        // never gets an adapter.
        keyword = getIntent().getStringExtra("keyword");

        twitter = TwitterHelper.createTwitter();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.colorWhite),
				PorterDuff.Mode.SRC_IN);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
		listView = (ListView) findViewById(R.id.listView);
		listContainer = (LinearLayout) findViewById(R.id.list);

		// currentTab indexes tabLoaded, which has three entries, so tab indices must be 0 to 2.
		// updateProgress ignores any other index.
		searchList = UserSearchList.create(listView, TabIndex.settingsTab, this, twitter, MyApplication.settings.accountId);
		tabLoaded = new boolean[3];


        if (keyword != null) {
            // searchActive is only ever set here. Once true, clearing the query text no longer
            // leaves search mode.
            searchActive = true;
            setSearchMode(true);
            searchList.search(keyword);
        } else  {
            viewPager.setAdapter(new SearchPagerAdapter(this, getSupportFragmentManager()));
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new SearchPageChangeListener(this));
        }

	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_search_action_search);
        final SearchView actionSearch = (SearchView) MenuItemCompat
                .getActionView(menuItem);

        // Setup search view
        SearchActivity.styleSearchView(actionSearch);

        // The query is filled without submitting, and focus is cleared so the keyboard stays
        // closed. The listeners are attached afterwards, so this prefill triggers neither of them.
        if (keyword != null) {
            menuItem.expandActionView();
            actionSearch.setQuery(keyword, false);
            actionSearch.clearFocus();
        }

        actionSearch.setOnQueryTextListener(new SearchQueryListener(this));
        actionSearch.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, actionSearch, menuItem));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shared with MainActivity. The cursor color is set through the private TextView field
     * mCursorDrawableRes. If that field is absent or inaccessible, the stack trace is printed and
     * the default cursor stays.
     */
    public static void styleSearchView(SearchView actionSearch) {
        // Change the color of cursor
        final SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) actionSearch.findViewById(R.id.search_src_text);
        try {
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(searchEditText, R.drawable.cursor_white);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set option to make it expanded always
        actionSearch.setIconifiedByDefault(false);
    }
	
	/**
	 * Enabling while already on settingsTab does nothing. Disabling restores lastTab. The list
	 * view and the pager container are always swapped together.
	 */
	void setSearchMode(boolean enabled) {
		if (!enabled || currentTab != TabIndex.settingsTab) {
			if (enabled)
				currentTab = TabIndex.settingsTab;
			else
				currentTab = lastTab;

			if (enabled) {
				listView.setVisibility(View.VISIBLE);
				listContainer.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				listContainer.setVisibility(View.VISIBLE);
			}

			updateProgress();
		}
	}

	/**
	 * Any exception, including a currentTab outside tabLoaded, is ignored and leaves the bar as it
	 * was.
	 */
	void updateProgress() {
        try {
            if (tabLoaded[currentTab]) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setIndeterminate(false);
            }
        } catch (Exception e) {
        }
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
}
