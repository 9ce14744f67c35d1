// Stand-in for the android-ffmpeg-java library's FfmpegController (org.ffmpeg.android; not served): runs the
// system's ffmpeg binary (Debian's /usr/bin/ffmpeg, found on PATH) instead of one bundled with the app.
package org.ffmpeg.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegController {

    /** Matches the size in ffmpeg's "Stream #0:0...: Video: h264 ..., 1280x720 [SAR 1:1 ...]" line. */
    static final Pattern VIDEO_SIZE = Pattern.compile("Video:.*?\\b(\\d{2,5})x(\\d{2,5})\\b");

    protected String mFfmpegBin;

    /** The commands run here write no temporary files, so tempDir is not needed. */
    public FfmpegController(Context context, File tempDir) {
        mFfmpegBin = findOnPath("ffmpeg");
    }

    static String findOnPath(String name) {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File file = new File(dir, name);
                if (file.canExecute())
                    return file.getAbsolutePath();
            }
        }
        return name;
    }

    /** Reads the clip's video width and height from ffmpeg's description of the file. */
    public Clip getInfo(Clip in) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBin);
        cmd.add("-i");
        cmd.add(in.path);
        final StringBuilder output = new StringBuilder();
        execFFMPEG(cmd, new ShellUtils.ShellCallback() {
            @Override
            public void shellOut(String shellLine) {
                output.append(shellLine).append('\n');
            }

            @Override
            public void processComplete(int exitValue) {
            }
        });
        Matcher matcher = VIDEO_SIZE.matcher(output);
        if (matcher.find()) {
            in.width = Integer.parseInt(matcher.group(1));
            in.height = Integer.parseInt(matcher.group(2));
        }
        return in;
    }

    /**
     * Runs the command (its first element is the binary), hands every line it writes to the callback
     * (ffmpeg's "\r"-separated progress updates count as lines), waits for it and reports the exit code.
     */
    public void execFFMPEG(List<String> cmd, ShellUtils.ShellCallback sc) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(cmd);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        process.getOutputStream().close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null)
            sc.shellOut(line);
        reader.close();
        sc.processComplete(process.waitFor());
    }
}
