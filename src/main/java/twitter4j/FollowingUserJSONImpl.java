/*
 * Wraps a UserJSONImpl and answers every User method from it, adding only isFollowing. The
 * following flag is read once in the constructor from the same JSON object, so both views describe
 * one list entry. FollowingJSONImplFactory builds one per entry, and after that each behaves as an
 * ordinary User, including ordering through compareTo.
 */
package twitter4j;

import java.util.Date;

/**
 * A user from a list call that also keeps the "following" flag of its JSON, which UserJSONImpl
 * ignores. Everything else comes from the UserJSONImpl built from the same JSON.
 */
public class FollowingUserJSONImpl implements User {

    /**
     * All User data comes from here; the wrapper keeps no copy of any other field.
     */
    private final User user;
    /**
     * Fixed at construction and not updated if the user is followed or unfollowed later.
     */
    private final boolean following;

    /**
     * Package-private, so only code in twitter4j builds these from raw JSON; if UserJSONImpl
     * throws TwitterException on the entry, no wrapper is made.
     */
    FollowingUserJSONImpl(JSONObject json) throws TwitterException {
        this.user = new UserJSONImpl(json);
        // Any further JSON field would also have to be read here, since the getters below reach
        // only what UserJSONImpl parsed.
        this.following = ParseUtil.getBoolean("following", json);
    }

    /**
     * True when the signed-in user follows this user.
     */
    public boolean isFollowing() {
        return following;
    }

    @Override
    public long getId() {
        // Each getter below forwards to the wrapped user unchanged, so results match a plain
        // UserJSONImpl built from the same entry.
        return user.getId();
    }

    @Override
    public String getName() {
        return user.getName();
    }

    @Override
    public String getEmail() {
        return user.getEmail();
    }

    @Override
    public String getScreenName() {
        return user.getScreenName();
    }

    @Override
    public String getLocation() {
        return user.getLocation();
    }

    @Override
    public String getDescription() {
        return user.getDescription();
    }

    @Override
    public boolean isContributorsEnabled() {
        return user.isContributorsEnabled();
    }

    @Override
    public String getProfileImageURL() {
        // Every image URL variant, plain and https, is answered by the wrapped user; none is
        // derived here.
        return user.getProfileImageURL();
    }

    @Override
    public String getBiggerProfileImageURL() {
        return user.getBiggerProfileImageURL();
    }

    @Override
    public String getMiniProfileImageURL() {
        return user.getMiniProfileImageURL();
    }

    @Override
    public String getOriginalProfileImageURL() {
        return user.getOriginalProfileImageURL();
    }

    @Override
    public String getProfileImageURLHttps() {
        return user.getProfileImageURLHttps();
    }

    @Override
    public String getBiggerProfileImageURLHttps() {
        return user.getBiggerProfileImageURLHttps();
    }

    @Override
    public String getMiniProfileImageURLHttps() {
        return user.getMiniProfileImageURLHttps();
    }

    @Override
    public String getOriginalProfileImageURLHttps() {
        return user.getOriginalProfileImageURLHttps();
    }

    @Override
    public boolean isDefaultProfileImage() {
        return user.isDefaultProfileImage();
    }

    @Override
    public String getURL() {
        return user.getURL();
    }

    @Override
    public boolean isProtected() {
        return user.isProtected();
    }

    @Override
    public int getFollowersCount() {
        // The wrapper fetches nothing of its own, so counts are those of the entry it was built
        // from.
        return user.getFollowersCount();
    }

    @Override
    public Status getStatus() {
        // Returns whatever status the wrapped user parsed; the wrapper neither adds nor replaces
        // it.
        return user.getStatus();
    }

    @Override
    public String getProfileBackgroundColor() {
        return user.getProfileBackgroundColor();
    }

    @Override
    public String getProfileTextColor() {
        return user.getProfileTextColor();
    }

    @Override
    public String getProfileLinkColor() {
        return user.getProfileLinkColor();
    }

    @Override
    public String getProfileSidebarFillColor() {
        return user.getProfileSidebarFillColor();
    }

    @Override
    public String getProfileSidebarBorderColor() {
        return user.getProfileSidebarBorderColor();
    }

    @Override
    public boolean isProfileUseBackgroundImage() {
        return user.isProfileUseBackgroundImage();
    }

    @Override
    public boolean isDefaultProfile() {
        return user.isDefaultProfile();
    }

    @Override
    public boolean isShowAllInlineMedia() {
        return user.isShowAllInlineMedia();
    }

    @Override
    public int getFriendsCount() {
        return user.getFriendsCount();
    }

    @Override
    public Date getCreatedAt() {
        return user.getCreatedAt();
    }

    @Override
    public int getFavouritesCount() {
        return user.getFavouritesCount();
    }

    /**
     * The offset and time zone are the wrapped user's values, with no conversion.
     */
    @Override
    public int getUtcOffset() {
        return user.getUtcOffset();
    }

    @Override
    public String getTimeZone() {
        return user.getTimeZone();
    }

    @Override
    public String getProfileBackgroundImageURL() {
        return user.getProfileBackgroundImageURL();
    }

    @Override
    public String getProfileBackgroundImageUrlHttps() {
        return user.getProfileBackgroundImageUrlHttps();
    }

    @Override
    public String getProfileBannerURL() {
        // All six banner variants are forwarded as they are; the wrapper picks no size.
        return user.getProfileBannerURL();
    }

    @Override
    public String getProfileBannerRetinaURL() {
        return user.getProfileBannerRetinaURL();
    }

    @Override
    public String getProfileBannerIPadURL() {
        return user.getProfileBannerIPadURL();
    }

    @Override
    public String getProfileBannerIPadRetinaURL() {
        return user.getProfileBannerIPadRetinaURL();
    }

    @Override
    public String getProfileBannerMobileURL() {
        return user.getProfileBannerMobileURL();
    }

    @Override
    public String getProfileBannerMobileRetinaURL() {
        return user.getProfileBannerMobileRetinaURL();
    }

    @Override
    public boolean isProfileBackgroundTiled() {
        return user.isProfileBackgroundTiled();
    }

    @Override
    public String getLang() {
        return user.getLang();
    }

    @Override
    public int getStatusesCount() {
        return user.getStatusesCount();
    }

    @Override
    public boolean isGeoEnabled() {
        return user.isGeoEnabled();
    }

    @Override
    public boolean isVerified() {
        return user.isVerified();
    }

    @Override
    public boolean isTranslator() {
        return user.isTranslator();
    }

    @Override
    public int getListedCount() {
        return user.getListedCount();
    }

    /**
     * The wrapped user's value, separate from isFollowing, which is the only field this class
     * reads itself.
     */
    @Override
    public boolean isFollowRequestSent() {
        return user.isFollowRequestSent();
    }

    @Override
    public URLEntity[] getDescriptionURLEntities() {
        return user.getDescriptionURLEntities();
    }

    @Override
    public URLEntity getURLEntity() {
        return user.getURLEntity();
    }

    @Override
    public String[] getWithheldInCountries() {
        return user.getWithheldInCountries();
    }

    @Override
    public RateLimitStatus getRateLimitStatus() {
        // Forwarded like the rest; the wrapper holds no response data of its own.
        return user.getRateLimitStatus();
    }

    @Override
    public int getAccessLevel() {
        return user.getAccessLevel();
    }

    @Override
    public int compareTo(User that) {
        // Ordering is delegated, so a wrapper sorts like the UserJSONImpl inside it, compared
        // against that as passed.
        return user.compareTo(that);
    }
}
