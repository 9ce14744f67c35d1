/*
 * Glide target for the full-size avatar requested in ProfileConfigurationActivity.onCreate. It
 * sets the delivered bitmap unchanged on the activity's circular profile view and ignores the
 * animation argument.
 */
package mobi.welrenex.android.FirstStart;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class ProfileImageTarget extends SimpleTarget {

    final ProfileConfigurationActivity activity;

    ProfileImageTarget(ProfileConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Object resource, GlideAnimation animation) {
        showProfileImage((Bitmap) resource, animation);
    }

    public void showProfileImage(Bitmap picture, GlideAnimation animation) {
        activity.profileImageView.setImageBitmap(picture);
    }
}
