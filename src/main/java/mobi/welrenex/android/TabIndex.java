package mobi.welrenex.android;

/**
 * Pager positions of the main tabs. SearchActivity reuses them as list types and as indices into
 * its three-entry tabLoaded array, so they must stay distinct values from 0 to 2.
 */
public class TabIndex {
    public static final int nearbyTab = 0;
    public static final int chatTab = 1;
    public static final int settingsTab = 2;
}
