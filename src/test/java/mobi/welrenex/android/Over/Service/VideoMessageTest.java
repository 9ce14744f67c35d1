/*
 * Exercises sending a video message through MessageService: a file is sent to a peer with message
 * type 3, the service converts and uploads it, and the test follows the outgoing row's percent
 * column in ChatProvider until it reaches a final value. Test videos come from the ffmpeg command
 * line, and their track header matrix is then rewritten with mp4parser. platformKnows feeds
 * Robolectric's shadowed MediaPlayer and MediaMetadataRetriever the length, size and frame they
 * cannot read from the file themselves. After the transfer, the row's stored message JSON is read
 * back through the service to find the converted file, whose header is checked and whose size is
 * compared with what was uploaded. Files live in a TemporaryFolder removed after each test, and
 * tearDown destroys the service.
 */
package mobi.welrenex.android.Over.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static mobi.welrenex.android.TestAccounts.waitUntil;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.googlecode.mp4parser.util.Matrix;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Chat.messages.VideoMessage;
import mobi.welrenex.android.Chat.media.MediaPathJson;
import mobi.welrenex.android.Over.Data.ChatProvider;
import mobi.welrenex.android.Over.xmpp.ConnectionState;
import mobi.welrenex.android.TestAccounts;

/** J15, J24, J25: a video is measured, converted by ffmpeg keeping its rotation, uploaded and sent; J16 restart. */
@RunWith(RobolectricTestRunner.class)
public class VideoMessageTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MessageService> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * A 1 s 1280x722 video shown rotated by 90° reaches the peer converted, its frames unturned and its matrix kept,
     * scaled to 640 wide and 362 high (361 rounded to the even size the encoder needs).
     */
    @Test
    public void rotatedVideoIsConvertedUploadedAndSent() throws Exception {
        startOnline();
        String aUser = TestAccounts.newUser();
        XMPPConnection a = TestAccounts.peer(aUser, "pa", true);
        try {
            String aJid = aUser + "@" + TestAccounts.DOMAIN;
            final PacketCollector collector = a.createPacketCollector(new PacketTypeFilter(Message.class));
            String video = rotatedVideo("1280x722");
            // The shadows know nothing of the file until told, so this must run before sending.
            platformKnows(video);

            MyApplication.messageService.sendMessage(aJid, video, 3);
            // Percent 100 is the final value of a completed transfer; the next test's -2 is the
            // failed one.
            Uri row = awaitPercent(aJid, "100");
            // A one-element array lets the anonymous Callable hand back the polled message, since
            // captured locals must be final.
            final Message[] got = new Message[1];
            waitUntil("the message", new Callable<Boolean>() {
                public Boolean call() {
                    // pollResult does not block, so each poll either takes a message or returns
                    // null and the wait tries again.
                    got[0] = (Message) collector.pollResult();
                    return got[0] != null;
                }
            });
            JSONObject body = new JSONObject(got[0].getBody());
            // Both values come from the 1000 ms given to the shadows in platformKnows: shown as
            // 00:01 and kept as the string 1000.
            assertEquals("00:01", body.getString(MediaPathJson.durationKey));
            assertEquals("1000", body.getString(MediaPathJson.durationSecKey));
            assertNotEquals("", body.getString(MediaPathJson.remoteThumbnailPathKey));
            // localPathKey is sent empty, so the peer gets no path on the sender's device; the
            // remote paths carry the file.
            assertEquals("", body.getString(MediaPathJson.localPathKey));

            // getSentPath points at the converted file, not the original path passed to
            // sendMessage.
            File converted = new File(VideoMessage.fromJson(message(row)).getSentPath());
            // The generated clip has a single video track, so moov/trak/tkhd names one header box.
            TrackHeaderBox tkhd = (TrackHeaderBox) Path.getPath(new IsoFile(converted.getPath()), "moov/trak/tkhd");
            assertEquals(Matrix.ROTATE_90, tkhd.getMatrix());
            // The height follows the stored, unturned frames: 722 × 640 / 1280 = 361, rounded up
            // to 362; the file's own 1280x722 drives this, not the 320x240 told to the shadows.
            assertEquals(362, (int) tkhd.getHeight());
            // Comparing the downloaded length with the converted file's checks that the upload
            // carries the converted bytes, at least in size.
            assertEquals(converted.length(), TestAccounts.download(body.getString(MediaPathJson.remotePathKey)).length);
        } finally {
            a.disconnect();
        }
    }

    /** A file ffmpeg cannot read ends at percent -2; the row's restart converts it again once it is readable. */
    @Test
    public void failedConversionEndsAtMinusTwoAndRestartConvertsAgain() throws Exception {
        startOnline();
        String jid = TestAccounts.newUser() + "@" + TestAccounts.DOMAIN;
        // A named file keeps one path that can be rewritten later and restarted in place.
        File file = temp.newFile("broken.mp4");
        Files.write(file.toPath(), "not a video".getBytes());
        platformKnows(file.getPath());

        MyApplication.messageService.sendMessage(jid, file.getPath(), 3);
        // The failed row stays and keeps its URI, which the restart below needs.
        Uri row = awaitPercent(jid, "-2");

        // REPLACE_EXISTING overwrites the broken bytes at the same path, and a 320x240 clip
        // matches the size platformKnows already registered for this path.
        Files.copy(new File(rotatedVideo("320x240")).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // restartTransfer is given the failed row's URI as a string and the row's stored message,
        // so the retry is tied to that row.
        MyApplication.messageService.restartTransfer(row.toString(), message(row), 3, jid);
        awaitPercent(jid, "100");
        assertTrue(new File(VideoMessage.fromJson(message(row)).getSentPath()).length() > 0);
    }

    /** testsrc of the size, 1 s, in 4:2:0 with the track matrix set to a 90° turn, the way a phone camera stores it. */
    private String rotatedVideo(String size) throws Exception {
        File plain = new File(temp.getRoot(), "plain.mp4");
        // testsrc with duration 1 at rate 10 gives ten frames; yuv420p is the 4:2:0 format, and
        // the ultrafast preset keeps generation quick.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=duration=1:size=" + size + ":rate=10", "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", plain.getPath()).inheritIO().start();
        // A nonzero ffmpeg exit fails the test here rather than later on a missing or empty file.
        assertEquals(0, p.waitFor());
        // The matrix is changed in the parsed box tree only; writing the container to a fresh temp
        // file makes the rotated copy and leaves plain.mp4 as ffmpeg wrote it.
        IsoFile iso = new IsoFile(plain.getPath());
        ((TrackHeaderBox) Path.getPath(iso, "moov/trak/tkhd")).setMatrix(Matrix.ROTATE_90);
        File rotated = temp.newFile();
        try (FileOutputStream out = new FileOutputStream(rotated)) {
            iso.writeContainer(out.getChannel());
        }
        // Closed only after writing, since the boxes are written out from the parsed file.
        iso.close();
        return rotated.getPath();
    }

    /** The platform's decoders are shadowed: tell them the clip's length, size and a frame. */
    private static void platformKnows(String path) {
        // MediaInfo(1000, 0) gives the shadow player a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // 500000 is in microseconds: 0.5 s, half of the 1000 ms length.
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    /**
     * Waits only for the ONLINE state, unlike MessagingServiceTest, which also checks isConnected.
     */
    private void startOnline() throws Exception {
        TestAccounts.signInNewUser(app);
        controller = Robolectric.buildService(MessageService.class).create();
        final MessageService service = controller.get();
        waitUntil("the service online", new Callable<Boolean>() {
            public Boolean call() {
                return service.connection.getConnectionState() == ConnectionState.ONLINE;
            }
        });
    }

    /**
     * Reads the row's stored message text back through the running service; called once the row
     * has reached its percent, so it returns the final stored JSON.
     */
    private String message(Uri row) {
        return MyApplication.messageService.loadMessage(row);
    }

    /** Waits for the jid's outgoing video row to reach the percent and returns its URI. */
    private Uri awaitPercent(final String jid, final String percent) throws Exception {
        final Uri[] row = new Uri[1];
        waitUntil("percent " + percent, new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, new String[] { "_id" },
                        "jid = ? and from_me = 1 and msg_type = '3' and percent = ?", new String[] { jid, percent }, null);
                try {
                    // If several rows match, the first one the provider returns is taken.
                    if (c.moveToFirst()) {
                        row[0] = Uri.parse(ChatProvider.CONTENT_URI + "/" + c.getLong(0));
                    }
                    return row[0] != null;
                } finally {
                    c.close();
                }
            }
        });
        return row[0];
    }
}
