package mobi.welrenex.android.Chat;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class YoutubePageClient extends WebViewClient {

	final YoutubeActivity activity;

	YoutubePageClient(YoutubeActivity a) {
		activity = a;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Share is shown only on video pages. currentUrl keeps the last video page after the user
		// leaves it.
		if (activity.isVideoUrl(url)) {
			activity.shareItem.setVisible(true);
			activity.currentUrl = url;
		} else {
			activity.shareItem.setVisible(false);
		}

		super.onPageFinished(view, url);
	}

}
