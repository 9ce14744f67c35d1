/*
 * Receives Glide's bitmap for the popup's profile picture, shows it in the ImageView, and sets the
 * popup's imageLoaded flag that ProfileImageClickListener reads.
 */
package mobi.welrenex.android.Util;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ProfileImageTarget extends com.bumptech.glide.request.target.SimpleTarget {
    final ProfilePopup popup;
    final ImageView imageView;

    ProfileImageTarget(ProfilePopup popup, ImageView imageView) {
        super();
        this.popup = popup;
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
        // Extends the raw SimpleTarget, so the resource arrives as Object. The cast relies on the
        // load being made with asBitmap, as ProfilePopup does.
        showBitmap((Bitmap)resource, glideAnimation);

    }
    public void showBitmap(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
        // Setting the flag makes later clicks on the picture stop passing the current drawable.
        popup.imageLoaded = true;
        this.imageView.setImageBitmap(resource);
    }
}
