package mobi.welrenex.android.Chat;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class YoutubePageClient extends WebViewClient {

	final YoutubeActivity activity;

	YoutubePageClient(YoutubeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Share is shown only on video pages. selectedUrl keeps the last video page after the user
		// leaves it.
		if (activity.isYoutubeUrl(url)) {
			activity.sendMenuItem.setVisible(true);
			activity.selectedUrl = url;
		} else {
			activity.sendMenuItem.setVisible(false);
		}

		super.onPageFinished(view, url);
	}

}
