// Stand-in for org.webrtc.MediaConstraints (WebRTC Android API, a device stack not served here):
// key/value pairs such as OfferToReceiveAudio/OfferToReceiveVideo = "true".
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
}
