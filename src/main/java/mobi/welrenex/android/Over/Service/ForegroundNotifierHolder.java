/*
 * Holds the shared notifier, created when this class is first used.
 */
package mobi.welrenex.android.Over.Service;

class ForegroundNotifierHolder {
    static final EclairForegroundNotifier instance = new EclairForegroundNotifier();
}
