/*
 * Runnable that can also be told what status to show: a mode, a text and a repeat interval in
 * milliseconds.
 */
package mobi.welrenex.android.Chat.Call;

interface StatusTicker extends Runnable {
	void showStatus(int mode, String text, int interval);
}
