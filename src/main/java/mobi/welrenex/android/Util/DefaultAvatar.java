/*
 * Returns one fixed mipmap resource id as the shared default avatar image.
 */
package mobi.welrenex.android.Util;

import mobi.welrenex.android.R;

public class DefaultAvatar {

    public static int defaultAvatarResId() {
        return R.mipmap.ic_account_circle_grey;
    }
}
