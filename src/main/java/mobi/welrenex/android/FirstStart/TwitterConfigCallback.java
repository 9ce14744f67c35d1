/*
 * Receives consumer credentials from TwitterHelper.fetchInfo, which loadConsumerKeys calls. On
 * success it builds a twitter4j TwitterFactory from them, stores the factory and keys on
 * SplashScreenActivity and calls startLogin again. On error it shows the retryable connection
 * dialog. The fromServer argument is not used.
 */
package mobi.welrenex.android.FirstStart;

import mobi.welrenex.android.R;
import mobi.welrenex.android.users.LoadCallback;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

class TwitterConfigCallback implements LoadCallback {

    final SplashScreenActivity activity;

    TwitterConfigCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        activity.showError(R.string.baglantini_kontrol_et);
    }

    @Override
    public void onSuccess(boolean fromServer, String consumerKey, String consumerSecret) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(consumerKey);
        builder.setOAuthConsumerSecret(consumerSecret);

        activity.twitterFactory = new TwitterFactory(builder.build());
        activity.consumerKey = consumerKey;
        activity.consumerSecret = consumerSecret;

        // All three fields are set before this call; otherwise startLogin's null check would send
        // it back to loadConsumerKeys in a loop.
        activity.startLogin();
    }
}
