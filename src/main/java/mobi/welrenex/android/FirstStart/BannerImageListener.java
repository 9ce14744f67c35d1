/*
 * Handles the result of the Glide banner request made in ProfileConfigurationActivity.onCreate.
 * When the bitmap loads, it blurs a mutable copy and puts it into the activity's bannerView. When
 * the load fails, it fills bannerView with the session's profile colour instead.
 */
package mobi.welrenex.android.FirstStart;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import mobi.welrenex.android.Util.ImageBlurrer;

class BannerImageListener implements RequestListener {

    final ProfileConfigurationActivity activity;

    BannerImageListener(ProfileConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        // model is the banner URL string that onCreate passed to load, so the casts here and below
        // match that request only.
        return applyFallbackBanner(e, (String)model, target, isFirstResource);
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        return applyBlurredBanner((Bitmap)resource, (String)model, target, isFromMemoryCache, isFirstResource);
    }

    public boolean applyFallbackBanner(Exception e, String model, Target target, boolean isFirstResource) {
        // twitterProfileColor is expected as hex digits without '#', so "1DA1F2" becomes
        // "#1DA1F2"; parseColor throws IllegalArgumentException for a malformed value.
        activity.bannerView.setBackgroundColor(Color.parseColor("#" + activity.session.twitterProfileColor));
        // Returning false lets Glide carry on with its normal failure handling after the fallback
        // colour is applied.
        return false;
    }

    public boolean applyBlurredBanner(Bitmap resource, String model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        ImageBlurrer blurrer = new ImageBlurrer(activity);
        blurrer.setRadius(9);
        // Copying to a mutable ARGB_8888 bitmap gives the blurrer a writable buffer in a known
        // pixel format, and the bitmap Glide delivered is left as it was.
        activity.bannerView.setImageBitmap(blurrer.blur(resource.copy(Bitmap.Config.ARGB_8888, true), false));
        return false;
    }
}
