package mobi.welrenex.android.FirstStart;

import android.graphics.Bitmap;

import com.a.a.h.a.d;
import com.a.a.h.b.h;

class ProfileImageTarget extends h {

    final ProfileConfigurationActivity activity;

    ProfileImageTarget(ProfileConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object resource, d animation) {
        showProfileImage((Bitmap) resource, animation);
    }

    public void showProfileImage(Bitmap picture, d animation) {
        activity.profileImageView.setImageBitmap(picture);
    }
}
