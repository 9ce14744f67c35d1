// Stand-in for org.webrtc.VideoRenderer (WebRTC Android API, a device stack not served here):
// only the renderer handle type that VideoRendererGui hands out.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }
}
