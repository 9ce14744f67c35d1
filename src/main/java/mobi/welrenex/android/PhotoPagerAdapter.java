package mobi.welrenex.android;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

class PhotoPagerAdapter extends PagerAdapter {
    public ArrayList photos;
    final PhotoActivity activity;

    public PhotoPagerAdapter(PhotoActivity a, ArrayList photoArray)
    {
        activity = a;
        photos = photoArray;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SubsamplingScaleImageView ivPhoto = new SubsamplingScaleImageView(activity);
        // Zoom is limited to 1 to 100 times, and double-tap jumps to 5 times.
        ivPhoto.setMinScale(1);
        ivPhoto.setMaxScale(100);
        ivPhoto.setDoubleTapZoomScale(5);
        ivPhoto.setOnClickListener(new PhotoToggleListener(this));
        
        // Every element of photos must be a photo_activity_item, or this cast throws.
        final PhotoActivity.photo_activity_item photo_item = (PhotoActivity.photo_activity_item) photos.get(position);

        // The optional source is shown immediately. PhotoLoadTarget sets whatever bitmap it later
        // receives, replacing it.
        if (photo_item.source != null) {
            ivPhoto.setImage(ImageSource.bitmap(photo_item.source));
        }

        Glide.with(activity).load(photo_item.url).asBitmap().centerCrop().into(new PhotoLoadTarget(this, ivPhoto));

        container.addView(ivPhoto);
        return((ivPhoto));
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object view) {

        container.removeView((SubsamplingScaleImageView) view);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This holds only because instantiateItem returns the added view itself as the key.
        return view == o;
    }
}
