/*
 * Glide hands this target either the loaded avatar bitmap or a failure, and each path sends one
 * INSTALL_SHORTCUT broadcast. Both paths build the intent through buildShortcutIntent, so the
 * label and tap target match and only the icon extra differs: a scaled bitmap on success, a
 * resource reference on failure.
 */
package mobi.welrenex.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import mobi.welrenex.android.Util.DefaultAvatar;

/**
 * Receives the contact's avatar and asks the launcher for a home-screen shortcut that reopens the
 * chat through MainActivity. Without an avatar the default one is used.
 */
class AvatarLoadListener extends SimpleTarget<Bitmap> {
    /**
     * The four values feed only buildShortcutIntent; context also supplies the icon size and sends
     * the broadcast.
     */
    final Context context;
    final String jid;
    final String title;
    final String screenName;

    AvatarLoadListener(Context context, String jid, String title, String screenName) {
        this.context = context;
        this.jid = jid;
        this.title = title;
        this.screenName = screenName;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // Scaled to the launcher icon size, which also keeps the broadcast small.
        int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        Intent shortcut = buildShortcutIntent();
        // Width and height both become size, so a non-square avatar is stretched rather than
        // cropped.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(resource, size, size, true));
        context.sendBroadcast(shortcut);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        Intent shortcut = buildShortcutIntent();
        // The icon is named as a package resource for the launcher to load, so no bitmap is built
        // on this path.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, DefaultAvatar.defaultAvatarResId()));
        context.sendBroadcast(shortcut);
    }

    Intent buildShortcutIntent() {
        // The tap target is ChatActivity.buildChatIntent applied to an explicit MainActivity
        // intent, so the shortcut enters through MainActivity carrying the chat's jid, title and
        // screen name; title is also the label.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                ChatActivity.buildChatIntent(jid, title, screenName, new Intent(context, MainActivity.class)));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        return shortcut;
    }
}
