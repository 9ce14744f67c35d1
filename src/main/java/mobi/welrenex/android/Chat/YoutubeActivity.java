/*
 * In-app browser on the mobile YouTube site that returns a chosen video link to the caller. A
 * YoutubePageClient receives this activity and the WebView's page events; the send item returns
 * selectedUrl in the "url" extra with RESULT_OK. The back key steps through the WebView's history
 * before leaving the screen.
 */
package mobi.welrenex.android.Chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import mobi.welrenex.android.R;

public class YoutubeActivity extends ActionBarActivity {
    private WebView webView;
    private YoutubePageClient webClient;
    MenuItem sendMenuItem;
    String selectedUrl = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.youtube);
        webView = (WebView) findViewById(R.id.chat_youtube_webView);
        webClient = new YoutubePageClient(this);
        webView.setWebViewClient(webClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://m.youtube.com");

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_youtube, menu);
        sendMenuItem = menu.findItem(R.id.chat_youtube_gonder);
        // Send stays hidden until YoutubePageClient sees a video page, so selectedUrl is set.
        sendMenuItem.setVisible(selectedUrl != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        webView.loadUrl("https://m.youtube.com");
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            case R.id.chat_youtube_gonder:
                Intent intent = new Intent();
                intent.putExtra("url", selectedUrl);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
    /**
     * The pause and resume callbacks are forwarded so the WebView stops its page work while the
     * screen is hidden.
     */
    @Override protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        webView.onResume();
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves within the WebView while it has history; only on its first page does the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    boolean isYoutubeUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if ((url.toLowerCase().startsWith("http") && url.toLowerCase().startsWith("https")) && (url.indexOf(" ")==-1) && (uri.getHost().toLowerCase().endsWith("youtube.com")) && (uri.getQueryParameter("v")!=null)) { return true; }
        } catch (Exception e) { }
        return false;
    }
}
