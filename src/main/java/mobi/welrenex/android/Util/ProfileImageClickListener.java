package mobi.welrenex.android.Util;

import android.view.View;
import android.widget.ImageView;

import mobi.welrenex.android.PhotoActivity;
import mobi.welrenex.android.users.TwitterHelper;

/**
 * Opens the profile image in PhotoActivity.
 */
class ProfileImageClickListener implements View.OnClickListener {
    final ProfilePopup popup;
    final String userId;
    final ImageView imageView;
    final String name;

    ProfileImageClickListener(ProfilePopup popup, String userId, ImageView imageView, String name) {
        this.popup = popup;
        this.userId = userId;
        this.imageView = imageView;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        // Until the full image loads, the drawable shown now is passed; after that, null is passed
        // together with the original-size URL.
        PhotoActivity.start(popup.getContext(), userId, PhotoActivity.createPhoto(popup.imageLoaded == true ? null : imageView.getDrawable(), TwitterHelper.profileImageUrl(name, ProfilePopup.ORIGINAL_SIZE)));
    }
}
