/*
 * Static helpers around the Twitter account. They build a twitter4j client from the app's stored
 * OAuth settings and compose profile image and banner URLs. They also preload images through Glide
 * with a callback, save a user's profile fields to shared preferences and fetch an info document
 * over HTTP. Image loads report back only through the ResultCallback they are given.
 */
package mobi.welrenex.android.users;

import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;

import mobi.welrenex.android.App.AppConfig;
import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelper {

    public static void loadProfileImages(String banner, String profileImage, ResultCallback callback, Context context)  {
        // The callback is built with the banner URL as passed in. The size suffix added below goes
        // only to the request, because reassigning banner does not change the value the callback
        // already holds.
        ProfileImagesCallback imagesCallback = new ProfileImagesCallback(banner, callback);

        if(banner != null) {
            int height = (int) context.getResources().getDimension(R.dimen.profile_banner_height);
            // The banner height in pixels picks the size suffix, e.g. 200 px gives banner +
            // "/web".
            banner += "/" + profileImageSize(height);
            loadImage(context, banner, imagesCallback);
        }
        // The avatar is always requested at size original, even when no banner is given.
        loadImage(context, profileImageUrl(profileImage, "original"), imagesCallback);
    }

    public static void preloadImage(String url, Context context) {
    }

    /**
     * preload fetches the bitmap into Glide's cache without a target view; the listener passes the
     * outcome to the callback through ImageLoadTarget.
     */
    public static void loadImage(Context context, String url, ResultCallback callback) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .listener(new ImageLoadTarget(callback))
                .preload();
    }

    /**
     * Counts are stored as strings; apply writes the preferences asynchronously.
     */
    public static void saveUserPrefs(SharedPreferences.Editor editor, User user) {
        editor.putString("twitter_description", user.getDescription());
        editor.putString("twitter_name", user.getName());
        editor.putString("twitter_screen_name", user.getScreenName());
        editor.putString("twitter_location", user.getLocation());
        editor.putString("twitter_profile_color", user.getProfileLinkColor());
        editor.putString("twitter_banner", user.getProfileBannerURL());
        editor.putString("twitter_url", user.getURL());
        editor.putString("twitter_followers_count", "" + user.getFollowersCount());
        editor.putString("twitter_friends_count", "" + user.getFriendsCount());
        editor.apply();
    }

    /**
     * A null client is replaced with a new AsyncHttpClient; InfoResponseHandler receives the
     * response and reports to the callback.
     */
    public static void fetchInfo(AsyncHttpClient client, LoadCallback callback) {
        if(client == null) client = new AsyncHttpClient();
        client.get("http://info.example/twitter/info.php",
                new InfoResponseHandler(callback));
    }

    /**
     * A new client is built on every call from MyApplication.settings, so changes there apply only
     * to clients created afterwards.
     */
    public static Twitter createTwitter() {
        AppConfig config = MyApplication.settings;
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(config.twitterConsumerKey)
                .setOAuthConsumerSecret(config.twitterConsumerSecret)
                .setOAuthAccessToken(config.twitterOauthToken)
                .setOAuthAccessTokenSecret(config.twitterOauthTokenSecret);
        return new TwitterFactory(configurationBuilder.build()).getInstance();
    }

    /**
     * Maps a pixel size onto size names by inclusive upper bounds: 160 gives mobile, 161 gives
     * web, 300 gives mobile_retina, and anything over 520 gives ipad_retina.
     */
    public static String profileImageSize(int defaultSize) {
        String value;

        if(defaultSize <= 160) value = "mobile";
        else if(defaultSize <= 260) value = "web";
        else if(defaultSize <= 320) value = "mobile_retina";
        else if(defaultSize <=520) value = "web_retina";
        else value = "ipad_retina";

        return value;
    }

    /**
     * The screen name is concatenated into the URL without encoding.
     */
    public static  String profileImageUrl(String screenName, String size) {
        return "https://twitter.com/" + screenName + "/profile_image?size=" + size;
    }
}
