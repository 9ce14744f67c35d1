/*
 * Second first-run screen, opened by StartProfileCallback after login. It fills a profile card
 * from MyApplication.settings, ticks the block box from the stored ban list, and waits for the
 * save button. SaveButtonListener runs BlockListSyncTask off the UI thread, and its outcome
 * reaches finishSetup. finishSetup marks setup as done and starts MainActivity in a fresh task.
 * The fields are package-private so those helper classes can reach the views and the session
 * directly.
 */
package mobi.welrenex.android.FirstStart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.CheckBox;

import de.hdodenhof.circleimageview.CircleImageView;

import mobi.welrenex.android.App.AppConfig;
import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.MainActivity;
import mobi.welrenex.android.R;
import mobi.welrenex.android.users.TwitterHelper;

public class ProfileConfigurationActivity extends Activity {

    CheckBox blockCheckBox;
    ButtonFlat saveButton;
    AppConfig session;
    SharedPreferences preferences;
    ImageView bannerView;
    CircleImageView profileImageView;
    TextView nameView;
    TextView descriptionView;
    TextView statisticsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_profile);
        session = MyApplication.settings;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        bannerView = (ImageView) findViewById(R.id.banner);
        profileImageView = (CircleImageView) findViewById(R.id.profile);
        nameView = (TextView) findViewById(R.id.name);
        statisticsView = (TextView) findViewById(R.id.statistics);
        descriptionView = (TextView) findViewById(R.id.description);
        saveButton = (ButtonFlat) findViewById(R.id.buttonflat);
        blockCheckBox = (CheckBox) findViewById(R.id.checkBox);

        if (session.twitterBanner != null) {
            // The banner URL is the session banner base plus a size suffix that
            // TwitterHelper.profileImageSize picks from the banner height in pixels.
            String url = session.twitterBanner + "/" + TwitterHelper.profileImageSize((int) getResources().getDimension(R.dimen.profile_banner_height));
            // preload() fetches without a view target, so BannerImageListener is what actually
            // fills bannerView, either with a blurred bitmap or with the fallback colour.
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .listener(new BannerImageListener(this))
                    .preload();
        } else {
            // With no banner, the view gets the same "#"-prefixed profile colour that
            // BannerImageListener uses when a banner load fails.
            bannerView.setBackgroundColor(Color.parseColor("#" + session.twitterProfileColor));
        }

        Glide.with(this)
                .load(TwitterHelper.profileImageUrl(session.twitterScreenName, "original"))
                .asBitmap()
                .into(new ProfileImageTarget(this));

        nameView.setText(session.twitterName);
        // following_followers takes the friends count first and the followers count second, so the
        // order of the arguments must match the string resource.
        statisticsView.setText(String.format(getString(R.string.following_followers), session.twitterFriendsCount, session.twitterFollowersCount));
        // The text falls back in order from bio to location to profile URL to profil_detayi_yok; a
        // null value and an empty string both count as missing.
        if (session.twitterDescription != null && !"".equals(session.twitterDescription)) {
            descriptionView.setText(session.twitterDescription);
        } else if(session.twitterLocation != null && !"".equals(session.twitterLocation)) {
            descriptionView.setText(session.twitterLocation);
        } else if(session.twitterUrl != null && !"".equals(session.twitterUrl)) {
            descriptionView.setText(session.twitterUrl);
        } else {
            descriptionView.setText(getString(R.string.profil_detayi_yok));
        }

        // Posting delays ticking the box until the view's queue runs on the UI thread, after
        // onCreate returns.
        blockCheckBox.post(new CheckBoxUpdater(this));
        saveButton.setOnClickListener(new SaveButtonListener(this));
    }

    /**
     * blockList is "1" or "0" from the check box; loadFromServer is true on every failure path of
     * the save, and false only when the update request succeeds.
     */
    void finishSetup(String blockList, boolean loadFromServer) {
        // when set, the ban list value of the current session is stored instead of the chosen one
        preferences.edit()
                .putBoolean("connstartup", true)
                .putBoolean("twitter_profile_configured", true)
                .putString("twitter_ban_list", loadFromServer ? session.twitterBanList : blockList)
                .apply();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a new task, so this
        // screen and anything below it leave the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    public static boolean isProfileConfigured() {
        return MyApplication.settings.twitterProfileConfigured;
    }

}
