// Stand-in for org.webrtc.EglBase (WebRTC Android API, a device stack not served here): only the
// handle of the shared EGL context that VideoRendererGui makes for its view.
package org.webrtc;

public class EglBase {
    public static class Context {
    }
}
