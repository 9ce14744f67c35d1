package mobi.welrenex.android.Chat.media;

/**
 * A picked file: its real path and MIME type. mimeType may be null, in which case the caller
 * falls back to the file extension.
 */
public class PathInfo {
    public String path;
    public String mimeType;

    public PathInfo(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }
}
