package mobi.welrenex.android;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import mobi.welrenex.android.users.TwitterHelper;

import twitter4j.Twitter;

/**
 * Shows one user's profile. The name, images and tabbed pager are filled in later by UserLoader on
 * a background thread.
 */
public class ProfileActivity extends ActionBarActivity {

	ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    ImageView profileImage;
    ImageView bannerImage;

    Twitter twitter;
    
    public static String EXTRA_SCREEN_NAME = "screen_name";
    public static String EXTRA_USER_ID = "user_id";
    public static String EXTRA_NAME = "name";
    String screenName;
    Long userId;

    ProfilePagerAdapter pagerAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        
        twitter = TwitterHelper.createTwitter();
        
        screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        // EXTRA_USER_ID must be a decimal string. A null or non-numeric value throws
        // NumberFormatException and aborts onCreate.
        userId = Long.valueOf(getIntent().getStringExtra(EXTRA_USER_ID));
        
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("@"+screenName);
        TextView nameView = (TextView) findViewById(R.id.name);
        
        profileImage = (ImageView) findViewById(R.id.profile_image);
        bannerImage = (ImageView) findViewById(R.id.banner_image);
        
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
        
		// With five profile tabs, a limit of 4 keeps every page alive once it has been created.
		viewPager.setOffscreenPageLimit(4);

		// UserLoader reads twitter and screenName, so both must be set before this starts. Until
		// it finishes, the pager has no adapter.
		new Thread(new UserLoader(this, nameView)).start();
    }


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
        	// Up only finishes this activity and does not rebuild a parent screen.
        	finish();
        	return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
