/*
 * Opens the photo screen for a popup's profile picture. It is titled with the given text and
 * points at the original-size image URL built from the screen name.
 */
package mobi.welrenex.android.Util;

import android.view.View;
import android.widget.ImageView;

import mobi.welrenex.android.PhotoActivity;
import mobi.welrenex.android.users.TwitterHelper;

class ProfileImageClickListener implements View.OnClickListener {
    final ProfilePopup popup;
    final String title;
    final ImageView imageView;
    final String screenName;

    ProfileImageClickListener(ProfilePopup popup, String title, ImageView imageView, String screenName) {
        this.popup = popup;
        this.title = title;
        this.imageView = imageView;
        this.screenName = screenName;
    }

    @Override
    public void onClick(View v) {
        // Reads the popup's flag at click time. Once the full image has loaded, no drawable is
        // passed. Before that, the drawable shown now (a placeholder or copied thumbnail) goes
        // along with the URL.
        PhotoActivity.start(popup.getContext(), title, PhotoActivity.createPhoto(popup.imageLoaded == true ? null : imageView.getDrawable(), TwitterHelper.profileImageUrl(screenName, ProfilePopup.ORIGINAL_SIZE)));
    }
}
