/*
 * First-run login screen, driven by callbacks and shared boolean flags. startLogin first gets
 * consumer keys, with TwitterConfigCallback calling back into it. It then obtains a request token
 * and tries AuthHelper's authorization, falling back to the OAuth page in the web view. Both
 * routes end in fetchUserProfile, whose server reply reaches saveSession through
 * TokenLoginCallback. StartProfileCallback then opens ProfileConfigurationActivity. Errors go
 * through showErrorDialog, which suppresses retryable dialogs while retryAllowed is false.
 */
package mobi.welrenex.android.FirstStart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.AsyncHttpClient;
import com.pnikosis.materialishprogress.ProgressWheel;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.R;
import mobi.welrenex.android.Util.ImageEffects;
import mobi.welrenex.android.users.AuthHelper;
import mobi.welrenex.android.users.AuthResult;
import mobi.welrenex.android.users.TwitterHelper;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class SplashScreenActivity extends Activity {

    /**
     * Static callback URL prefix for the OAuth request token, matched in shouldOverrideUrlLoading;
     * it stays null until WebViewSetupTask has run.
     */
    static String oauthCallbackPrefix;
    Twitter twitter;
    TwitterFactory twitterFactory;
    RequestToken requestToken;
    String consumerKey;
    String consumerSecret;
    WebView webView;
    TextView statusView;
    ProgressWheel progressWheel;
    WebViewClient webViewClient = new OAuthWebViewClient(this);
    AsyncHttpClient httpClient;
    Handler handler;
    /**
     * pageAuthorized means the authorize page has finished loading; errorShown means an error
     * dialog has been raised since the last startLogin; retryAllowed gates retryable dialogs;
     * tokenPending means a new request token is needed; loginStarted means AuthHelper took over
     * authorization.
     */
    boolean pageAuthorized = false;
    boolean errorShown = false;
    boolean retryAllowed = true;
    boolean tokenPending = true;
    boolean loginStarted = false;
    View buttonLayout;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // permitAll allows the synchronous twitter4j calls in fetchRequestToken and
        // exchangeVerifier to run from UI-thread callbacks without StrictMode objecting.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ((TextView) findViewById(R.id.textView)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arista2.0.ttf"));
        ImageView imageView = (ImageView) findViewById(R.id.wallpaper);
        imageView.setColorFilter(ImageEffects.createBrightnessFilter(-20));
        // Skipping both the disk and the memory cache means the wallpaper drawable is decoded on
        // every start rather than kept in Glide's caches.
        Glide.with(this).load(Integer.valueOf(R.drawable.wall)).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into(imageView);
        progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
        httpClient = new AsyncHttpClient();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        statusView = (TextView) findViewById(R.id.textView2);
        buttonLayout = findViewById(R.id.btn_layout);
        buttonLayout.setOnClickListener(new RetryClickListener(this));
        webView = (WebView) findViewById(R.id.webView);
        // Posting makes the web view setup, including oauthCallbackPrefix, run on the UI thread
        // after onCreate returns.
        webView.post(new WebViewSetupTask(this));
        handler = new Handler();
        // 10 * 1000 ms is ten seconds.
        handler.postDelayed(new ConnectTimeoutTask(this), 10 * 1000);
    }

    /**
     * Without keys or a factory, this only starts loading them, and TwitterConfigCallback
     * re-enters once they are set. Otherwise it clears errorShown and pageAuthorized and fetches a
     * token if tokenPending, stopping when fetchRequestToken returns true on error. It then loads
     * the authentication URL only if AuthHelper did not start.
     */
    void startLogin() {
        if (this.consumerKey != null && this.consumerSecret != null && this.twitterFactory != null) {
            errorShown = false;
            pageAuthorized = false;
            if (!tokenPending || !fetchRequestToken()) {
                loginStarted = AuthHelper.startAuthorization(this, consumerKey, consumerSecret);
                if (!loginStarted) {
                    webView.loadUrl(requestToken.getAuthenticationURL());
                }
            }
        } else {
            loadConsumerKeys();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only after AuthHelper started login. A foreign request code or an
        // unparsed result falls through to the non-retryable bilinmeyen_hata dialog.
        if (loginStarted) {
            if (AuthHelper.isAuthRequest(requestCode)) {
                AuthResult result = AuthHelper.parseAuthResult(data, requestCode);
                if (result != null) {
                    fetchUserProfile(result.token, result.tokenSecret);
                    return;
                }
            }
            showErrorDialog(R.string.bilinmeyen_hata, false);
        }
    }

    /**
     * Returns true on failure and false on success, matching the negated test in startLogin;
     * success also stores twitter and requestToken and clears tokenPending.
     */
    boolean fetchRequestToken() {
        boolean error = true;

        // Checking connectivity first gives an offline device the baglantini_kontrol_et message
        // rather than the API error.
        if (isNetworkConnected()) {

            try {
                twitter = twitterFactory.getInstance();
                requestToken = twitter.getOAuthRequestToken(oauthCallbackPrefix);
                tokenPending = false;
                error = false;

            } catch (Exception e) {
                showError(R.string.twitter_api_baglanti_hatasi);
                e.printStackTrace();
            }
        } else {
            showError(R.string.baglantini_kontrol_et);
        }

        return error;
    }

    void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    void hideWebView() {
        webView.setVisibility(View.GONE);
        // retryAllowed is cleared before the restart, so a retryable failure in that restarted
        // login shows no dialog until the user taps retry.
        retryAllowed = false;
        if (canRetry()) {
            startLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts only while the web view is visible; the splash screen itself never closes on
        // back because super is not called.
        if (webView.getVisibility() == View.VISIBLE) {
            if (canRetry()) {
                hideWebView();
            }
            progressWheel.setVisibility(View.GONE);
        }
    }

    void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    public void showError(int messageId) {
        showErrorDialog(messageId, true);
    }

    /**
     * Non-retryable dialogs always show, and retryable ones only while retryAllowed is true;
     * errorShown is set and the wheel hidden even when no dialog appears.
     */
    public void showErrorDialog(int messageId, boolean retry) {
        errorShown = true;
        progressWheel.setVisibility(View.GONE);

        if (!retry || retryAllowed) {
            com.gc.materialdesign.widgets.Dialog dialog = new com.gc.materialdesign.widgets.Dialog(this, null, getString(messageId));
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.show();
        }
    }

    /**
     * Any network reported as CONNECTED counts; a null manager or a null list gives false.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo info : networkInfos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
        }

        return connected;
    }

    /**
     * The token and secret go to the chat service as query parameters, and the reply arrives later
     * through TokenLoginCallback. The method returns true once the request is queued, not when it
     * succeeds.
     */
    boolean fetchUserProfile(String token, String tokenSecret) {
        boolean success = false;
        String verifyUrl = "https://chatservice.example/twitter/?oauth_access_token=" + token + "&oauth_access_token_secret=" + tokenSecret;
        try {
            httpClient.get(verifyUrl, new TokenLoginCallback(this, token, tokenSecret));
            success = true;
        } catch (Exception e) {
            showErrorDialog(R.string.baglantini_kontrol_et, false);
        }

        return success;
    }

    /**
     * A callback URL without oauth_verifier returns false and shows no dialog; the caller then
     * only hides the wheel.
     */
    boolean exchangeVerifier(String requestUrl, RequestToken reqToken) {
        boolean success = false;
        String verifier = Uri.parse(requestUrl).getQueryParameter("oauth_verifier");
        if (verifier != null) {
            try {
                AccessToken accessToken = twitter.getOAuthAccessToken(reqToken, verifier);
                success = fetchUserProfile(accessToken.getToken(), accessToken.getTokenSecret());
            } catch (Exception e) {
                showErrorDialog(R.string.baglantini_kontrol_et, false);
            }
        }

        return success;
    }

    /**
     * getString throws for a missing key, so a reply without id, chat_access or
     * load_twitter_ban_list ends in the baglantini_kontrol_et dialog instead of reaching the
     * profile images. Whether the editor is saved rests with TwitterHelper.saveUserPrefs.
     */
    void saveSession(String token, String tokenSecret, String result) {
        try {
            JSONObject profile = new JSONObject(result);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("twitter_oauth_token", token);
            editor.putString("twitter_oauth_token_secret", tokenSecret);
            editor.putString("twitter_consumer_key", consumerKey);
            editor.putString("twitter_consumer_secret", consumerSecret);
            // The token secret is stored a second time under "pswd".
            editor.putString("pswd", tokenSecret);
            editor.putString("jid", profile.getString("id") + "@chatservice.example");
            editor.putString("twitter_chat_access", profile.getString("chat_access"));
            editor.putString("twitter_ban_list", profile.getString("load_twitter_ban_list"));

            User user = buildUser(profile);

            TwitterHelper.saveUserPrefs(editor, user);
            // StartProfileCallback moves on once the banner and avatar loading completes.
            TwitterHelper.loadProfileImages(user.getProfileBannerURL(), user.getScreenName(), new StartProfileCallback(this), this);
        } catch (Exception e) {
            showErrorDialog(R.string.baglantini_kontrol_et, false);
        }
    }

    public static boolean hasStoredCredentials() {
        // Both the token and the secret must be non-null in the in-memory settings.
        return MyApplication.settings.twitterOauthToken != null && MyApplication.settings.twitterOauthTokenSecret != null;
    }

    void loadConsumerKeys() {
        try {
            TwitterHelper.fetchInfo(httpClient, new TwitterConfigCallback(this));
        } catch (Exception e) {
            showErrorDialog(R.string.baglantini_kontrol_et, true);
        }
    }

    /**
     * False only when the page has loaded, the token is fresh and no error has been shown. After
     * OAuthWebViewClient sees the authorize page, tokenPending is true, so this returns true.
     */
    boolean canRetry() {
        return tokenPending || errorShown || !pageAuthorized;
    }

    User buildUser(JSONObject profile) {
        // JsonUser presents the server's profile JSON as a twitter4j User for TwitterHelper.
        return new JsonUser(this, profile);
    }

    /**
     * Maps the literal string "null", which org.json's getString gives for a JSON null, to Java
     * null; "" and every other value pass through unchanged.
     */
    String nullIfLiteralNull(String input) {
        return "null".equals(input) ? null : input;
    }

}
