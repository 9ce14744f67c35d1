package mobi.welrenex.android.FirstStart;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.a.a.h.b.l;
import com.a.a.h.e;

import mobi.welrenex.android.Util.ImageBlurrer;

class BannerImageListener implements e {

    final ProfileConfigurationActivity activity;

    BannerImageListener(ProfileConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(Exception e, Object model, l target, boolean isFirstResource) {
        return applyFallbackBanner(e, (String)model, target, isFirstResource);
    }

    @Override
    public boolean a(Object resource, Object model, l target, boolean isFromMemoryCache, boolean isFirstResource) {
        return applyBlurredBanner((Bitmap)resource, (String)model, target, isFromMemoryCache, isFirstResource);
    }

    public boolean applyFallbackBanner(Exception e, String model, l target, boolean isFirstResource) {
        activity.bannerView.setBackgroundColor(Color.parseColor("#" + activity.session.backgroundColor));
        return false;
    }

    public boolean applyBlurredBanner(Bitmap resource, String model, l target, boolean isFromMemoryCache, boolean isFirstResource) {
        ImageBlurrer blurrer = new ImageBlurrer(activity);
        blurrer.setRadius(9);
        Bitmap target2 = resource.copy(Bitmap.Config.ARGB_8888, true);
        activity.bannerView.setImageBitmap(blurrer.blur(target2, false));
        return false;
    }
}
