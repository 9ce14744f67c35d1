package mobi.welrenex.android.Chat.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.welrenex.android.Chat.LocationActivity;
import mobi.welrenex.android.Chat.YoutubeActivity;

/**
 * Media pickers for the chat screen and the file helpers of the media messages. The request codes
 * are the ones ChatActivity.onActivityResult reads: 1 file, 2 photo, 3 video, 4 sound, 5 contact,
 * 6 location, 8 YouTube. Folders are given relative to external storage, e.g.
 * "/Welrenex/Media/Thumbnail".
 */
public class MediaHelper {

    public static void openFilePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Only what getMessageType can send as media.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*", "audio/*" });
        activity.startActivityForResult(intent, 1);
    }

    /**
     * The camera writes to a fixed file in the external cache, which ChatActivity then moves. The file is
     * handed over as a content:// address of the manifest's FileProvider (write access goes with the intent).
     */
    public static void startImageCapture(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri(activity, "tmp_image_capture"));
        activity.startActivityForResult(intent, 2);
    }

    public static void startVideoCapture(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri(activity, "tmp_video_capture"));
        activity.startActivityForResult(intent, 3);
    }

    static Uri captureUri(Activity activity, String name) {
        return FileProvider.getUriForFile(activity, "mobi.welrenex.android.fileprovider", new File(activity.getExternalCacheDir(), name));
    }

    public static void startSoundRecorder(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 4);
    }

    public static void startContactPicker(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 5);
    }

    public static void startLocationPicker(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LocationActivity.class), 6);
    }

    public static void startYoutubePicker(Activity activity) {
        activity.startActivityForResult(new Intent(activity, YoutubeActivity.class), 8);
    }

    /**
     * Returns the picked contact as vCard text, read through its lookup key.
     */
    public static String readVcardFromUri(Context context, Uri contactUri) throws IOException {
        Cursor cursor = context.getContentResolver().query(contactUri,
                new String[] { ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);
        String lookupKey = null;
        if (cursor.moveToFirst())
            lookupKey = cursor.getString(0);
        cursor.close();

        Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(vcardUri, "r");
        InputStream in = descriptor.createInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        in.close();
        descriptor.close();
        return out.toString();
    }

    /**
     * Copies the recorded sound into a new file under the sent audio folder and returns its path.
     * The ".au" extension is what ChatActivity.getMimeType maps to audio.
     */
    public static String copyAudioFromIntent(Context context, Intent intent) throws IOException {
        String path = newMediaFilePath("/Welrenex/Media/Welrenex Audio/Sent", "au");
        InputStream in = context.getContentResolver().openInputStream(intent.getData());
        OutputStream out = new FileOutputStream(path);
        copyStream(in, out);
        in.close();
        out.close();
        return path;
    }

    /**
     * Returns the real path and MIME type of a picked file or media URI, or null when the URI has
     * no file path.
     */
    public static PathInfo resolveFileFromIntent(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null)
            return null;

        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    path = cursor.getString(0);
                cursor.close();
            }
        }

        if (path == null)
            return null;
        return new PathInfo(path, context.getContentResolver().getType(uri));
    }

    public static String newMediaFilePath(String dir, String ext) {
        return buildMediaFilePath(dir, ext, true);
    }

    /**
     * Names a new file in dir (relative to external storage), creating the folders. The file
     * itself is not created. With visible false the folder gets a ".nomedia" marker, which keeps
     * thumbnails out of the gallery.
     */
    public static String buildMediaFilePath(String dir, String ext, boolean visible) {
        File folder = new File(Environment.getExternalStorageDirectory() + dir);
        folder.mkdirs();
        if (!visible) {
            try {
                new File(folder, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String name = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.US).format(new Date());
        File file = new File(folder, name + "." + ext);
        for (int i = 1; file.exists(); i++)
            file = new File(folder, name + "-" + i + "." + ext);
        return file.getAbsolutePath();
    }

    /**
     * Moves a file. Across file systems (cache to external storage) the rename fails, so the file
     * is copied and the source deleted.
     */
    public static void renameFile(String from, String to) throws IOException {
        File source = new File(from);
        if (!source.renameTo(new File(to))) {
            copyFileFrom(source, new File(to), 0);
            source.delete();
        }
    }

    /**
     * Returns the bitmap turned upright by the EXIF orientation of srcPath and scaled so its
     * longer side is at most maxSide. A new bitmap replaces (and recycles) the given one.
     */
    public static Bitmap rotateAndScale(Bitmap bitmap, String srcPath, int maxSide) {
        int rotation = 0;
        try {
            int orientation = new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotation = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotation = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotation = 270;
        } catch (IOException e) {
            e.printStackTrace();
        }

        float scale = Math.min(1F, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale == 1F && rotation == 0)
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap)
            bitmap.recycle();
        return result;
    }

    public static void writeBytes(String path, byte[] bytes) {
        writeBytesMode(path, bytes, false);
    }

    public static boolean writeBytesMode(String path, byte[] bytes, boolean append) {
        try {
            FileOutputStream out = new FileOutputStream(path, append);
            out.write(bytes);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        saveBitmapWithQuality(path, bitmap, 100);
    }

    /**
     * Writes the bitmap as JPEG with the given quality (0-100).
     */
    public static void saveBitmapWithQuality(String path, Bitmap bitmap, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text after the last dot, without the dot, or "" when there is none.
     */
    public static String getLastDotSegment(String path) {
        int dot = path.lastIndexOf('.');
        return dot == -1 ? "" : path.substring(dot + 1);
    }

    public static String getExtension(String fileName) {
        return getLastDotSegment(fileName);
    }

    /**
     * The file's SHA-1 as lowercase hex, or null when it cannot be read.
     */
    public static String computeSha1(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                digest.update(buffer, 0, read);
            in.close();

            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest())
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes src from offset to its end into dst, replacing dst.
     */
    public static void copyFileFrom(File src, File dst, long offset) throws IOException {
        RandomAccessFile in = new RandomAccessFile(src, "r");
        in.seek(offset);
        OutputStream out = new FileOutputStream(dst);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        in.close();
        out.close();
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
