// Stand-in for org.webrtc.VideoRendererGui (WebRTC Android API, a device stack not served here).
// No frames flow here, so nothing is drawn: it keeps the view given to setView and the EGL context
// made for it, and hands out renderers that remember their place on that view (percent of width and
// height), their scaling and whether they mirror.
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {
    private static GLSurfaceView surface;
    private static EglBase.Context eglContext;

    public static synchronized void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
        surface = view;
        eglContext = new EglBase.Context();
        if (eglContextReadyCallback != null) {
            eglContextReadyCallback.run();
        }
    }

    public static synchronized EglBase.Context getEglBaseContext() {
        return eglContext;
    }

    public static synchronized VideoRenderer.Callbacks createGuiRenderer(int x, int y, int width, int height,
            RendererCommon.ScalingType scalingType, boolean mirror) {
        return new GuiRenderer(surface, x, y, width, height, scalingType, mirror);
    }

    static class GuiRenderer implements VideoRenderer.Callbacks {
        final GLSurfaceView view;
        final int x, y, width, height;
        final RendererCommon.ScalingType scalingType;
        final boolean mirror;

        GuiRenderer(GLSurfaceView view, int x, int y, int width, int height,
                RendererCommon.ScalingType scalingType, boolean mirror) {
            this.view = view;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scalingType = scalingType;
            this.mirror = mirror;
        }
    }
}
