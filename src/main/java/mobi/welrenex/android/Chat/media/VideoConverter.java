package mobi.welrenex.android.Chat.media;

import android.content.Context;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.util.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;

public class VideoConverter extends FfmpegController {
	public VideoConverter(Context context) {
		super(context, new File(MediaHelper.buildMediaFilePath("/Welrenex", "ff", true)));
	}

	public void convert(String inputPath, ConvertCallback callback) throws IOException, InterruptedException {
		// -2 keeps the aspect ratio and rounds to an even size, which the x264 encoder needs
		String scaleWidth = "-2";
		String scaleHeight = "-2";

		Clip info = getInfo(new Clip(inputPath));
		// isoparser loops for ever on a file that is not MP4, so a file ffmpeg finds no video in stops here
		if (info.width == 0)
			throw new IOException("no video in " + inputPath);
		callback.result = readMatrices(inputPath);
		if (info.height > 640 || info.width > 640) {
			if (info.height < info.width)
				scaleWidth = "640";
			else
				scaleHeight = "640";
		}

		List <String> params = new ArrayList<String>();
		params.add(this.mFfmpegBin);
		params.add("-y");
		// the frames stay as stored: their rotation is kept in the track matrices (writeMatrices)
		params.add("-noautorotate");
		params.add("-i");
		params.add(inputPath);
		params.add("-c:v");
		params.add("libx264");
		params.add("-c:a");
		params.add("copy");
		params.add("-crf");
		params.add("21");
		params.add("-preset");
		params.add("ultrafast");
		params.add("-qp");
		params.add("0");
		params.add("-f");
		params.add("mp4");


		if (!scaleWidth.equals("-2") || !scaleHeight.equals("-2")) {
			params.add("-vf");
			params.add("scale=" + scaleWidth + ":" + scaleHeight);
		}

		params.add(new File(callback.outputPath).getCanonicalPath());
		execFFMPEG(params, callback);
	}

	List readMatrices(String src) throws IOException {
		List <Matrix> matrixes = new ArrayList();

		IsoFile isoFile = new IsoFile(src);

		List <TrackBox> trackBoxes = isoFile.getMovieBox().getBoxes(TrackBox.class);

		for (TrackBox trackBox : trackBoxes)
			matrixes.add(trackBox.getTrackHeaderBox().getMatrix());
		isoFile.close();

		return matrixes;
	}

	// Sets the given matrices on the tracks and replaces the file with the rewritten copy
	public static void writeMatrices(String src, List matrixes) throws IOException {
		IsoFile isoFile = new IsoFile(src);

		List <TrackBox> trackBoxes = isoFile.getMovieBox().getBoxes(TrackBox.class);

		for (int i = 0; i < trackBoxes.size(); i++) {
			TrackBox trackBox = trackBoxes.get(i);
			trackBox.getTrackHeaderBox().setMatrix((Matrix) matrixes.get(i));
		}

		File temp = new File(src + ".0");
		FileOutputStream out = new FileOutputStream(temp);
		isoFile.writeContainer(out.getChannel());
		out.close();
		isoFile.close();

		File orig = new File(src);
		orig.delete();
		temp.renameTo(orig);
	}
}
