/*
 * Adapts a JSONObject profile to twitter4j's User interface so that code expecting a User can show
 * the signed-in account. The named getters read their field from the JSON on every call through
 * text or optInt, and the other getters return fixed constants. Nothing is cached, so the same
 * JSONObject backs every call for the object's whole life.
 */
package mobi.welrenex.android.FirstStart;

import org.json.JSONObject;

import java.util.Date;

import twitter4j.RateLimitStatus;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.User;

/**
 * The signed-in user as the verify server describes it, under Twitter's field names (name,
 * screen_name, description, location, url, profile_link_color, profile_banner_url,
 * followers_count, friends_count). A missing field or a JSON null gives null (0 for the counts).
 * The banner URL is the bare base, without a size suffix. Other members give default values.
 */
class JsonUser implements User {

    /**
     * Used only for its nullIfLiteralNull helper, which every text field passes through.
     */
    final SplashScreenActivity activity;
    /**
     * Held as given and read on each getter call; a null here makes each reading getter throw
     * NullPointerException.
     */
    final JSONObject profile;

    /**
     * No argument is checked here, so a null only shows up when a getter first reads it.
     */
    JsonUser(SplashScreenActivity activity, JSONObject profile) {
        this.activity = activity;
        this.profile = profile;
    }

    /**
     * optString returns the fallback null only when key is absent; a value stored as JSON null
     * comes back as the text "null", and a non-string value comes back as its text (a number 12 as
     * "12"), before nullIfLiteralNull sees it.
     */
    String text(String key) {
        return activity.nullIfLiteralNull(profile.optString(key, null));
    }

    @Override
    public long getId() {
        // No id field is read, so every instance reports 0.
        return 0;
    }

    @Override
    public String getName() {
        return text("name");
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getScreenName() {
        return text("screen_name");
    }

    @Override
    public String getLocation() {
        return text("location");
    }

    @Override
    public String getDescription() {
        return text("description");
    }

    @Override
    public boolean isContributorsEnabled() {
        return false;
    }

    @Override
    public String getProfileImageURL() {
        return null;
    }

    @Override
    public String getBiggerProfileImageURL() {
        return null;
    }

    @Override
    public String getMiniProfileImageURL() {
        return null;
    }

    @Override
    public String getOriginalProfileImageURL() {
        return null;
    }

    @Override
    public String getProfileImageURLHttps() {
        return null;
    }

    @Override
    public String getBiggerProfileImageURLHttps() {
        return null;
    }

    @Override
    public String getMiniProfileImageURLHttps() {
        return null;
    }

    @Override
    public String getOriginalProfileImageURLHttps() {
        return null;
    }

    @Override
    public boolean isDefaultProfileImage() {
        return false;
    }

    @Override
    public String getURL() {
        return text("url");
    }

    @Override
    public boolean isProtected() {
        return false;
    }

    @Override
    public int getFollowersCount() {
        // optInt gives 0 for a missing key or a value that is not a number; a numeric string such
        // as "120" is coerced to 120, and a fractional 1.9 is cut to 1.
        return profile.optInt("followers_count");
    }

    @Override
    public Status getStatus() {
        return null;
    }

    @Override
    public String getProfileBackgroundColor() {
        return null;
    }

    @Override
    public String getProfileTextColor() {
        return null;
    }

    @Override
    public String getProfileLinkColor() {
        // Returned as the JSON text, unparsed.
        return text("profile_link_color");
    }

    @Override
    public String getProfileSidebarFillColor() {
        return null;
    }

    @Override
    public String getProfileSidebarBorderColor() {
        return null;
    }

    @Override
    public boolean isProfileUseBackgroundImage() {
        return false;
    }

    @Override
    public boolean isDefaultProfile() {
        return false;
    }

    @Override
    public boolean isShowAllInlineMedia() {
        return false;
    }

    @Override
    public int getFriendsCount() {
        // Read like followers_count: a missing or non-numeric value gives 0.
        return profile.optInt("friends_count");
    }

    @Override
    public Date getCreatedAt() {
        return null;
    }

    @Override
    public int getFavouritesCount() {
        return 0;
    }

    @Override
    public int getUtcOffset() {
        return 0;
    }

    @Override
    public String getTimeZone() {
        return null;
    }

    @Override
    public String getProfileBackgroundImageURL() {
        return null;
    }

    @Override
    public String getProfileBackgroundImageUrlHttps() {
        return null;
    }

    @Override
    public String getProfileBannerURL() {
        // Returned as stored; the size-specific banner getters below do not derive from it and
        // return null.
        return text("profile_banner_url");
    }

    @Override
    public String getProfileBannerRetinaURL() {
        return null;
    }

    @Override
    public String getProfileBannerIPadURL() {
        return null;
    }

    @Override
    public String getProfileBannerIPadRetinaURL() {
        return null;
    }

    @Override
    public String getProfileBannerMobileURL() {
        return null;
    }

    @Override
    public String getProfileBannerMobileRetinaURL() {
        return null;
    }

    @Override
    public boolean isProfileBackgroundTiled() {
        return false;
    }

    @Override
    public String getLang() {
        return null;
    }

    @Override
    public int getStatusesCount() {
        return 0;
    }

    @Override
    public boolean isGeoEnabled() {
        return false;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public boolean isTranslator() {
        return false;
    }

    @Override
    public int getListedCount() {
        return 0;
    }

    @Override
    public boolean isFollowRequestSent() {
        return false;
    }

    @Override
    public URLEntity[] getDescriptionURLEntities() {
        return null;
    }

    @Override
    public URLEntity getURLEntity() {
        return null;
    }

    @Override
    public String[] getWithheldInCountries() {
        return null;
    }

    @Override
    public RateLimitStatus getRateLimitStatus() {
        return null;
    }

    @Override
    public int getAccessLevel() {
        return 0;
    }

    @Override
    public int compareTo(User that) {
        // Any two users compare as equal, whatever their fields.
        return 0;
    }
}
