// Stand-in for org.webrtc.VideoCapturerAndroid (WebRTC Android API, a device stack not served here).
// No frames are captured: it keeps which device camera (android.hardware.Camera index) would feed
// the local video, and switchCamera moves to the next camera when the device has more than one.
package org.webrtc;

import android.hardware.Camera;

public class VideoCapturerAndroid {
    private int cameraIndex = 0;

    public synchronized boolean switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return false;
        }
        cameraIndex = (cameraIndex + 1) % count;
        return true;
    }
}
