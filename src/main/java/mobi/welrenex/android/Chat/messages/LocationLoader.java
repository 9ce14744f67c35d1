/*
 * Runnable that reruns LocationMessage.loadMapImage once posted to the main looper.
 */
package mobi.welrenex.android.Chat.messages;

class LocationLoader implements Runnable {

    final LocationMessage location;

    LocationLoader(LocationMessage location) {
        this.location = location;
    }

    @Override
    public void run() {
        location.loadMapImage();
    }
}
