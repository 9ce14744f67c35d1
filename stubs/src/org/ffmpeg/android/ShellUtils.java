// Stand-in for the android-ffmpeg-java library's ShellUtils (org.ffmpeg.android; not served): the callback
// that gets a command's output lines and its exit code.
package org.ffmpeg.android;

public class ShellUtils {

    public interface ShellCallback {

        /** One line the process wrote (standard output and error together). */
        void shellOut(String shellLine);

        /** The process ended with this exit code. */
        void processComplete(int exitValue);
    }
}
