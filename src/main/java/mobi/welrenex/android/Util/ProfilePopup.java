/*
 * Builds a title-less dialog with a user's profile picture, name and @screen name, plus buttons to
 * view the profile or open a chat. The constructor shows a drawable copied from a passed
 * ImageView, or a placeholder, then starts a Glide load of the original-size image into
 * ProfileImageTarget. imageLoaded is shared state: ProfileImageTarget sets it, and
 * ProfileImageClickListener reads it to decide whether to hand the current drawable to the photo
 * screen. create simply wraps the package-private constructor.
 */
package mobi.welrenex.android.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mobi.welrenex.android.R;
import mobi.welrenex.android.users.TwitterHelper;

public class ProfilePopup extends Dialog {

    /**
     * Size tokens passed to TwitterHelper.profileImageUrl.
     */
    public static String ORIGINAL_SIZE = "original";
    public static String BIGGER_SIZE = "bigger";


    /**
     * False until Glide delivers the bitmap; nothing resets it.
     */
    boolean imageLoaded = false;

    ProfilePopup(Context context, final String userId, final String name, final String screenName, final String url, final ImageView imageView) {

        super(context);


        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout root's own layout params are not applied.
        View view = inflater.inflate(R.layout.popup_profile, null);
        this.setContentView(view);


        LinearLayout infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);

        final ImageView profileImage = (ImageView) view.findViewById(R.id.profile_image);
        FrameLayout layout = (FrameLayout)view.findViewById(R.id.profile_imag_layout);
        // The name is the photo screen's title; the screen name gives the image URL.
        layout.setOnClickListener(new ProfileImageClickListener(this, name, profileImage, screenName));


        // The listener gets both the popup and the info layout and is called whenever the image
        // frame's layout changes.
        layout.addOnLayoutChangeListener(new LayoutChangeListener(this, infoLayout));

        if(imageView != null) {
            // A passed ImageView must hold a drawable with a constant state. newDrawable gives
            // this view its own instance, so bounds and state are not shared with the source view.
            profileImage.setImageDrawable(imageView.getDrawable().getConstantState().newDrawable());
        } else {
            profileImage.setImageResource(R.mipmap.ic_account_box);
        }
        // Always runs, even when a thumbnail was copied; the copy or placeholder stays until the
        // centre-cropped bitmap arrives.
        Glide.with(context).load(TwitterHelper.profileImageUrl(screenName, ORIGINAL_SIZE)).asBitmap().centerCrop().into(new ProfileImageTarget(this, profileImage));

        // Both buttons get the same identity data; only the target screen differs.
        view.findViewById(R.id.view_profile).setOnClickListener(new ViewProfileClickListener(this, userId, name, screenName));

        view.findViewById(R.id.open_chat).setOnClickListener(new OpenChatClickListener(this, userId, name, screenName));

        ((TextView)view.findViewById(R.id.name)).setText(name);
        ((TextView)view.findViewById(R.id.screen_name)).setText("@" + screenName);

    }

    public static ProfilePopup create(Context context, String userId, String name, String screenName, String url, ImageView imageView) {
        return new ProfilePopup(context, userId, name, screenName, url, imageView);
    }

}
