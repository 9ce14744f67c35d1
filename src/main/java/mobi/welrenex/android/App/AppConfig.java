/*
 * Holds an in-memory snapshot of the app's default shared preferences as public fields, so other
 * code reads settings without touching SharedPreferences. The constructor registers this object as
 * a change listener and then loads every field once. Each later change reloads all fields and,
 * when the changed key is in the account or presence key set, raises the matching flag. Values
 * missing from storage fall back to string, boolean or array resources, or to literal defaults,
 * and the account name and numeric id are derived from the stored JID on each load.
 */
package mobi.welrenex.android.App;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mobi.welrenex.android.Over.xmpp.JidHelper;

import mobi.welrenex.android.Over.errors.XmppException;
import mobi.welrenex.android.R;

import org.jivesoftware.smack.packet.Presence;

public class AppConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Computed once when the class loads, from the external storage root; the paths below are
     * built from it by string concatenation, so backupDir ends with a slash and the profile paths
     * do not.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/Welrenex";
    public static final String backupDir = baseDir +"/Backup/";
    public static final String profileDir = baseDir +"/profile";
    public static final String profileCopyDir = baseDir +"/profile";

    /**
     * Pixel size of chat images, read again on every load; the cast truncates the float from
     * getDimension, so 120.6 becomes 120.
     */
    public int chatImageSize = 0;
    /**
     * Set to true when a key in accountKeys changes; nothing in this class clears it, so it stays
     * true for the life of this object unless other code resets it.
     */
    public boolean accountSettingsChanged = false;
    /**
     * Same rule as accountSettingsChanged, driven by presenceKeys.
     */
    public boolean presenceSettingsChanged = false;
    public boolean preferencesChanged = false;

    private final SharedPreferences preferences;
    private final Context context;

    /**
     * Keys whose change raises accountSettingsChanged; the status-bar icon key is grouped here
     * with the login fields. Matching is an exact string compare through contains.
     */
    private static final HashSet accountKeys = new HashSet<String>(Arrays.asList("jid", "pswd", "account_resource", "show_status_bar_icon"));

    private static final HashSet presenceKeys = new HashSet<String>(Arrays.asList("carbons", "account_prio", "status_message"));

    /**
     * accountId and accountName are assigned only when the JID parses; on XmppException they keep
     * their previous values, which are null before the first successful load.
     */
    public Long accountId;
    public String accountName;
    public String jid;
    public String accountResource;
    /**
     * True only when the JID parsed and the stored password is non-empty.
     */
    public boolean hasPassword;
    public String password;
    /**
     * Always within -127..127 after clampByte.
     */
    public int accountPriority;
    /**
     * Not stored in preferences; each load resets it to Smack's available mode string.
     */
    public String presenceMode;
    public boolean carbonsEnabled;

    public String statusMessage;
    public boolean showStatusBarIcon;
    public boolean nearbyUpdate;
    public boolean loadFirstNearby;
    /**
     * Strings from the mobile_data multi-select key, or the mobil_veri_varsayilan array when the
     * key is absent.
     */
    public Set mobileData;
    public boolean enterSendsMessage;
    public int chatTextSize;
    public boolean messagePreview;
    public boolean newContactNotify;
    public boolean popupNotify;
    public String ledLight;
    public String vibrate;
    public String notificationTone;
    public String chatWallpaper;

    public String twitterOauthToken;
    public String twitterOauthTokenSecret;
    public String twitterConsumerKey;
    public String twitterConsumerSecret;

    public String twitterChatAccess;
    public String twitterBanList;

    public String twitterDescription;
    public String twitterName;
    public String twitterScreenName;
    public String twitterLocation;
    public boolean twitterProfileConfigured;
    public String twitterBanner;
    public String twitterProfileColor;
    public String twitterUrl;
    public String twitterFollowersCount;
    public String twitterFriendsCount;

    public String lastVersion;

    // statistics
    public int sentMessageCount;
    public int comingMessageCount;
    public int sentMediaCount;
    public int comingMediaCount;
    public int totalSentMediaSize;
    public int totalComingMediaSize;
    public int totalSentDataSize;
    public int totalComingDataSize;
    /**
     * 0 when the reset_statictics_last_time key is absent.
     */
    public long resetStatisticsTime;

    String tag = "Settings";

    /**
     * Used by MyApplication; each call builds a new instance that registers its own listener.
     */
    public static AppConfig create(Context context) {
        return new AppConfig(context);
    }

    /**
     * The listener is registered before the first load, and the same context supplies both the
     * preferences and the resource defaults.
     */
    AppConfig(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        preferences.registerOnSharedPreferenceChangeListener(this);
        loadPreferences(preferences);
    }

    /**
     * Reloads every field, not only the changed one, then flags the change by key group; a key in
     * neither set, such as chat_text_size, only refreshes the fields.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                    String key) {
        loadPreferences(sharedPreferences);

        if (accountKeys.contains(key)) {
            accountSettingsChanged = true;
        }

        if (presenceKeys.contains(key)) {
            presenceSettingsChanged = true;
        }

    }

    /**
     * Unregisters only when the garbage collector finalizes this object, so the listener stays
     * registered until then.
     */
    @Override protected void finalize() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * Each call overwrites every field from storage. Boolean defaults come from string resources
     * through Boolean.valueOf, which gives true only for "true" in any letter case, so any other
     * resource text means false.
     */
    private void loadPreferences(SharedPreferences preferences) {
        Resources resources = context.getResources();
        chatImageSize = (int) resources
                .getDimension(R.dimen.chat_image_size);

        showStatusBarIcon =
                preferences.getBoolean("show_status_bar_icon", Boolean.valueOf(context.getString(R.string.durum_simgesi_varsayilan)));

        nearbyUpdate =
                preferences.getBoolean("nearby_update", Boolean.valueOf(context.getString(R.string.yakindakiler_guncelle)));
        loadFirstNearby =
                preferences.getBoolean("load_first_nearby", false);
        mobileData =
                preferences.getStringSet("mobile_data", readStringSet(resources, R.array.mobil_veri_varsayilan));

        enterSendsMessage =
                preferences.getBoolean("chat_enter_send_key", Boolean.valueOf(context.getString(R.string.enter_ile_gonder_varsayilan)));
        // Both the stored value and the resource default must be decimal integer strings;
        // Integer.valueOf throws NumberFormatException otherwise, and nothing here catches it.
        chatTextSize =
                Integer.valueOf(preferences.getString("chat_text_size",context.getString(R.string.yazi_tipi_boyutu_varsayilan)));
        messagePreview =
                preferences.getBoolean("message_preview",Boolean.valueOf(context.getString(R.string.mesaj_on_izlemesi_varsayilan)));
        newContactNotify =
                preferences.getBoolean("new_contact_notify",Boolean.valueOf(context.getString(R.string.yeni_kisi_katildiginda_varsayilan)));
        popupNotify =
                preferences.getBoolean("popup_notify",Boolean.valueOf(context.getString(R.string.acilir_pencere_bildirimi_varsayilan)));

        ledLight =
                preferences.getString("led_light", context.getString(R.string.led_isik_varsayilan));
        vibrate =
                preferences.getString("vibrate", context.getString(R.string.titresim_varsayilan));
        notificationTone =
                preferences.getString("new_message_notify_tone", context.getString(R.string.gelen_bildirim_tonu_varsayilan));

        chatWallpaper =
                preferences.getString("chat_wallpaper", "");


        sentMessageCount =
                preferences.getInt("sent_message_count", 0);
        comingMessageCount =
                preferences.getInt("coming_message_count", 0);
        sentMediaCount =
                preferences.getInt("sent_media_count", 0);
        comingMediaCount =
                preferences.getInt("coming_media_count", 0);
        totalComingMediaSize =
                preferences.getInt("total_coming_media_size", 0);
        totalSentMediaSize =
                preferences.getInt("total_sent_media_size", 0);
        totalComingDataSize =
                preferences.getInt("total_coming_data_size", 0);
        totalSentDataSize =
                preferences.getInt("total_sent_data_size", 0);
        resetStatisticsTime =
                preferences.getLong("reset_statictics_last_time", 0);

        // All Twitter fields are null when their keys are absent, so readers must handle null.
        twitterOauthToken = preferences.getString("twitter_oauth_token", null);
        twitterOauthTokenSecret = preferences.getString("twitter_oauth_token_secret", null);
        twitterConsumerKey = preferences.getString("twitter_consumer_key", null);
        twitterConsumerSecret = preferences.getString("twitter_consumer_secret", null);
        twitterChatAccess = preferences.getString("twitter_chat_access", null);
        twitterBanList = preferences.getString("twitter_ban_list", null);
        twitterDescription = preferences.getString("twitter_description", null);
        twitterName = preferences.getString("twitter_name", null);
        twitterScreenName = preferences.getString("twitter_screen_name", null);
        twitterLocation = preferences.getString("twitter_location", null);
        twitterProfileConfigured = preferences.getBoolean("twitter_profile_configured", false);
        twitterBanner = preferences.getString("twitter_banner", null);
        twitterProfileColor = preferences.getString("twitter_profile_color", null);
        twitterUrl = preferences.getString("twitter_url", null);
        twitterFollowersCount = preferences.getString("twitter_followers_count", null);
        twitterFriendsCount = preferences.getString("twitter_friends_count", null);


        hasPassword = false;
        presenceMode = Presence.Mode.available.toString();
        lastVersion = preferences.getString("last_version", null);
        accountResource = preferences.getString("account_resource", "Welrenex");
        // Stored as a string; the parsed integer is clamped, so "300" yields 127 and "-200" yields
        // -127.
        accountPriority = clampByte(JidHelper.parseIntOrDefault(preferences.getString("account_prio", "0"), 0));
        carbonsEnabled = preferences.getBoolean("carbons", true);
        statusMessage = preferences.getString("status_message", "");
        password = preferences.getString("pswd", "");

        jid = preferences.getString("jid", "");
        hasPassword = false;
        try {
            // The account name is the JID text before the first @ as returned by JidHelper.toJid;
            // the id is that name without its first character, parsed as a Long, so a name "u42"
            // gives accountId 42.
            accountName = JidHelper.toJid(jid).split("@")[0];
            accountId = Long.valueOf(accountName.substring(1));
            // Reached only after toJid and the id parse succeed, so an unparsable JID reports no
            // password even when one is stored.
            if (!TextUtils.isEmpty(password)) {
                hasPassword = true;
            }
        } catch (XmppException e) {
            // Only XmppException is caught here; every field loaded above keeps its new value.
            Log.e(tag, "Exception in getPreferences(): "+e);
        }
    }

    /**
     * Copies the resource array into a new HashSet used as the getStringSet default; duplicates in
     * the array collapse into one entry.
     */
    private Set readStringSet(Resources resources, int id) {
        final String[] array = resources.getStringArray(id);

        final Set<String> result = new java.util.HashSet<String>();
        Collections.addAll(result, array);
        return result;
    }

    /**
     * Limits value to -127..127; the lower bound is -Byte.MAX_VALUE, not Byte.MIN_VALUE, so -128
     * becomes -127.
     */
    private int clampByte(int value) {
        return value > Byte.MAX_VALUE ? Byte.MAX_VALUE
                : value < -Byte.MAX_VALUE ? -Byte.MAX_VALUE
                : value;
    }

}
