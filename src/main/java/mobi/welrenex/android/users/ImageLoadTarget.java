package mobi.welrenex.android.users;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Reports the end of one image preload to the callback: {false} on failure, {true} when loaded.
 * Returns false so Glide goes on as usual.
 */
class ImageLoadTarget implements RequestListener {

    final ResultCallback callback;

    ImageLoadTarget(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        callback.onComplete(new Boolean[]{false});
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        callback.onComplete(new Boolean[]{true});
        return false;
    }
}
