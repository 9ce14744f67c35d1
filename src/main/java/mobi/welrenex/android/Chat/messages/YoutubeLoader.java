/*
 * Runnable that reruns YoutubeMessage.loadThumbnail once posted to the main looper.
 */
package mobi.welrenex.android.Chat.messages;

class YoutubeLoader implements Runnable {

    final YoutubeMessage message;

    YoutubeLoader(YoutubeMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
        message.loadThumbnail();
    }
}
