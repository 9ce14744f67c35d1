// Stand-in for org.webrtc.RendererCommon (WebRTC Android API, a device stack not served here):
// how a video frame is fitted into its renderer's area.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FILL
    }
}
