package mobi.welrenex.android;

import android.graphics.Bitmap;

import com.a.a.h.a.d;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

class PhotoLoadTarget extends com.a.a.h.b.h {
    final PhotoPagerAdapter adapter;
    final SubsamplingScaleImageView imageView;

    PhotoLoadTarget(PhotoPagerAdapter photoPagerAdapter, SubsamplingScaleImageView imageView) {
        this.adapter = photoPagerAdapter;
        this.imageView = imageView;
    }

    @Override
    public void a(Object resource, d glideAnimation) {
        // A resource that is not a Bitmap throws ClassCastException here. The animation argument
        // is never used.
        showBitmap((Bitmap) resource, glideAnimation);
    }

    public void showBitmap(Bitmap resource, d glideAnimation) {
        imageView.setImage(ImageSource.a(resource));
    }
}
