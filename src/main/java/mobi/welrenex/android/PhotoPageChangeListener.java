package mobi.welrenex.android;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhotoActivity activity;
    final PhotoPagerAdapter pagerAdapter;
    final ArrayList photos;

    PhotoPageChangeListener(PhotoActivity photoActivity, PhotoPagerAdapter adapter, ArrayList aPhotos) {
        activity = photoActivity;
        pagerAdapter = adapter;
        photos = aPhotos;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is zero-based but shown one-based, so the third page of 5 reads 3 of 5. The
        // item comes from the adapter's list and the count from this listener's, so the two must
        // match.
        activity.showPhotoInfo((PhotoActivity.photo_activity_item)pagerAdapter.photos.get(position), position + 1, photos.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
