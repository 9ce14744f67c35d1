// Stand-in for the android-ffmpeg-java library's Clip (org.ffmpeg.android; not served): a media file and the
// video size FfmpegController.getInfo reads from it.
package org.ffmpeg.android;

public class Clip {

    public String path;
    public int width;
    public int height;

    public Clip(String path) {
        this.path = path;
    }
}
