package mobi.welrenex.android.Chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static mobi.welrenex.android.TestAccounts.download;
import static mobi.welrenex.android.TestAccounts.idle;
import static mobi.welrenex.android.TestAccounts.nextFromApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import mobi.welrenex.android.App.MyApplication;
import mobi.welrenex.android.Chat.messages.AudioMessage;
import mobi.welrenex.android.Chat.messages.ImageMessage;
import mobi.welrenex.android.Chat.download.DownloadItem;
import mobi.welrenex.android.Chat.download.MultipleDownloader;
import mobi.welrenex.android.Chat.download.ProgressCallbackBase;
import mobi.welrenex.android.Chat.media.UploadCallback;
import mobi.welrenex.android.Chat.media.UploadItem;
import mobi.welrenex.android.Chat.media.UploadQueue;
import mobi.welrenex.android.Chat.media.Uploader;
import mobi.welrenex.android.R;
import mobi.welrenex.android.TestAccounts;

/**
 * J13 image, J14 audio, J16 pause and resume: media picked on the chat screen is uploaded to the stand-in by the real
 * service and sent over prosody; media from a peer is downloaded into its row.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTransferTest extends ChatWithFriend {

    static final Random RANDOM = new Random();

    @Before
    public void setUp() throws Exception {
        openChat();
    }

    /**
     * J13 send: a picked image is uploaded (the sent copy, then its thumbnail) and the peer gets the remote names and
     * no local paths; the same image picked again is known to the server by its hash, so it is not uploaded again and
     * goes out under the same name. A photo taken with the camera goes out the same way. All count as sent media.
     */
    @Test
    public void pickedOrTakenImageIsUploadedOnceAndReachesPeer() throws Exception {
        File picked = png(300 + RANDOM.nextInt(500), 200 + RANDOM.nextInt(500));
        ImageMessage first = ImageMessage.fromJson(pick(R.id.window_chat_feature_gallery, picked, 2));
        assertEquals("", first.getOriginalPath());
        ImageMessage sent = ImageMessage.fromJson(column("message", 1));
        assertEquals(first.getCompressedPath(), sent.getCompressedPath());
        assertArrayEquals(Files.readAllBytes(new File(sent.getSentPath()).toPath()), download(first.getCompressedPath()));
        assertArrayEquals(Files.readAllBytes(new File(sent.getThumbnail()).toPath()), download(first.getFullPath()));

        ImageMessage second = ImageMessage.fromJson(pick(R.id.window_chat_feature_gallery, picked, 2));
        assertEquals(first.getCompressedPath(), second.getCompressedPath());
        assertEquals(first.getFullPath(), second.getFullPath());

        ImageMessage taken = ImageMessage.fromJson(pick(R.id.window_chat_feature_photo, png(320, 240), 2));
        sent = ImageMessage.fromJson(column("message", 1));
        assertArrayEquals(Files.readAllBytes(new File(sent.getSentPath()).toPath()), download(taken.getCompressedPath()));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("sent_media_count", 0));
    }

    /**
     * J13 receive and J16 download resume: an image from the peer is not fetched on a mobile network that excludes
     * images; the row's button fetches it, first the thumbnail, then the rest of a partial local file by Range. The
     * row then shows the thumbnail and a tap opens the image.
     */
    @Test
    public void receivedImageIsFetchedFromRowAndResumesPartialFile() throws Exception {
        MyApplication.settings.mobileData = new HashSet<String>();
        shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        File image = png(640, 480);
        String[] names = peerUpload(image, png(120, 90)).split(";");
        TestAccounts.peerWrites(peer, appJid,
                new ImageMessage().setCompressedPath(names[0]).setFullPath(names[1]).toJson(), 2, null, null);
        waitUntil("the received row", () -> "-1".equals(column("percent", 0)) && list.getAdapter().getCount() == 1);

        byte[] bytes = Files.readAllBytes(image.toPath());
        String local = ImageMessage.fromJson(column("message", 0)).getOriginalPath();
        Files.write(new File(local).toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        View row = list.getAdapter().getView(0, null, list);
        assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.chatrow_image)).getDrawable()).getBitmap());
        row.findViewById(R.id.chatrow_image_action).performClick();
        waitUntil("the download", () -> "100".equals(column("percent", 0)));
        assertArrayEquals(bytes, Files.readAllBytes(new File(local).toPath()));

        idle();   // the list's cursor catches up
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.chatrow_image_action).getVisibility());
        ImageView shown = (ImageView) row.findViewById(R.id.chatrow_image);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        shown.performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals("file://" + local, open.getDataString());
        assertEquals("image/*", open.getType());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("coming_media_count", 0));
    }

    /**
     * J14 and J16 upload pause: a recording is sent with its duration; its upload, paused once the server has named
     * it, resumes from the row's button under that name, and the server then holds the whole file.
     */
    @Test
    public void recordingCarriesDurationAndPausedUploadResumes() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(83000, 0));
        byte[] bytes = new byte[8 << 20];
        RANDOM.nextBytes(bytes);
        File recording = new File(app.getFilesDir(), "recording.au");
        Files.write(recording.toPath(), bytes);

        pick(R.id.window_chat_feature_audio, recording, -1);
        final String[] id = new String[2];
        waitUntil("the upload to be named", () -> {
            id[0] = column("_id", 1);
            id[1] = id[0] == null ? "" : AudioMessage.fromJson(column("message", 1), app).getCaption();
            return !id[1].equals("");
        });
        service.pauseTransfer(id[0], 1);
        assertEquals("-1", column("percent", 1));
        assertFalse(service.isTransferActive(id[0], 1));

        waitUntil("the row", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.chatrow_AudioIcon).performClick();
        AudioMessage received = AudioMessage.fromJson(nextFromApp(fromApp, 4), app);
        assertEquals(83000, received.getDuration());
        assertEquals(id[1], received.getCaption());
        assertEquals("", received.getPath());
        assertArrayEquals(bytes, download(received.getCaption()));
        waitUntil("the row to be done", () -> "100".equals(column("percent", 1)));
    }

    /**
     * J13 and J16: an upload whose file is gone once the server has named it, and a download whose file cannot take
     * the fetched part (a full disk), each end in an error, not in a hang or a success.
     */
    @Test
    public void transfersThatCannotFinishEndInError() throws Exception {
        final String[] end = new String[2];
        File gone = png(64, 48);
        new UploadQueue(new UploadItem[] { new UploadItem(gone) }, 0, new Uploader(), new UploadCallback() {
            public void onError() {
                end[0] = "error";
            }

            public void onResult(String result) {
            }

            public void onProgressPercent(int percent) {
            }

            public void onDone(String result) {
                end[0] = "done";
            }
        }).start();
        gone.delete();
        waitUntil("the upload's end", () -> end[0] != null);
        assertEquals("error", end[0]);

        File full = new File(app.getFilesDir(), "full.png");
        Files.createSymbolicLink(full.toPath(), new File("/dev/full").toPath());
        new MultipleDownloader(new DownloadItem[] { new DownloadItem(full.getPath(), peerUpload(png(64, 48))) },
                new ProgressCallbackBase() {
                    public void onFinished() {
                        end[1] = "finished";
                    }

                    public void onError() {
                        end[1] = "error";
                    }

                    public void onProgressPercent(int percent) {
                    }
                }).start();
        waitUntil("the download's end", () -> end[1] != null);
        assertEquals("error", end[1]);
    }

    /** Opens a picker or the camera from the attachment menu and hands it file; returns the body the peer then gets, if type > 0. */
    String pick(int button, File file, int type) throws Exception {
        chat.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            // the camera writes its picture to the address the app gave and returns no data
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                Files.copy(file.toPath(), out);
            }
        }
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK,
                output != null ? null : new Intent().setData(Uri.fromFile(file)));
        return type > 0 ? nextFromApp(fromApp, type) : null;
    }

    /** Uploads the files as the peer's copy of the app does; returns their remote names joined by ";". */
    String peerUpload(File... files) throws Exception {
        final String[] names = new String[1];
        UploadItem[] items = new UploadItem[files.length];
        for (int i = 0; i < files.length; i++)
            items[i] = new UploadItem(files[i]);
        new UploadQueue(items, 0, new Uploader(), new UploadCallback() {
            public void onError() {
                fail("the peer's upload failed");
            }

            public void onResult(String result) {
            }

            public void onProgressPercent(int percent) {
            }

            public void onDone(String result) {
                names[0] = result;
            }
        }).start();
        waitUntil("the peer's upload", () -> names[0] != null);
        return names[0];
    }

    /** A new PNG file of the given size with random pixels. */
    File png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, RANDOM.nextInt());
        File file = File.createTempFile("picked", ".png", app.getFilesDir());
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The column of the newest row of the chat sent (fromMe 1) or received (0), or null. */
    String column(String name, int fromMe) {
        return TestAccounts.chatColumn(app, peerJid, name, fromMe);
    }

    /**
     * Runs the main looper's due tasks one at a time until the condition holds, so that a stream of upload progress
     * messages cannot carry the app past that point before the test acts.
     */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        TestAccounts.waitUntil(what, TestAccounts.WAIT_MILLIS, true, condition);
    }
}
