package mobi.welrenex.android.Chat.media;

/**
 * Outcome of preparing a media message in the background (map preview, YouTube thumbnail).
 */
public interface MediaCallback {
    /**
     * The message JSON, now with the prepared file's path.
     */
    void onResult(String messageJson);

    /**
     * Preparing failed; nothing more will come.
     */
    void onComplete();
}
