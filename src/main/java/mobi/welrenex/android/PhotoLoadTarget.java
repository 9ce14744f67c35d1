package mobi.welrenex.android;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

class PhotoLoadTarget extends SimpleTarget {
    final PhotoPagerAdapter adapter;
    final SubsamplingScaleImageView imageView;

    PhotoLoadTarget(PhotoPagerAdapter photoPagerAdapter, SubsamplingScaleImageView imageView) {
        this.adapter = photoPagerAdapter;
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
        // A resource that is not a Bitmap throws ClassCastException here. The animation argument
        // is never used.
        showBitmap((Bitmap) resource, glideAnimation);
    }

    public void showBitmap(Bitmap resource, GlideAnimation glideAnimation) {
        imageView.setImage(ImageSource.bitmap(resource));
    }
}
