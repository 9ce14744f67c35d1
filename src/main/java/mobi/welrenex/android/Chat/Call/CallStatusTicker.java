/*
 * Self-rescheduling Runnable that animates the call screen's status line. showStatus stores the
 * mode, text and interval, and starts the loop only on its first call; later calls change what the
 * running loop shows and reset the animation. Each run writes through WindowCall.setStatusText and
 * reposts itself on the activity's tickHandler, which onDestroy clears to stop the loop.
 */
package mobi.welrenex.android.Chat.Call;

import java.util.Date;

class CallStatusTicker implements StatusTicker {

	final WindowCall activity;

	int mode;

	String text;

	int intervalMs;

	String displayText;

	int dotCount;

	boolean started;

	CallStatusTicker(WindowCall callScreen) {
		super();
		this.activity = callScreen;
		this.text = null;
		this.displayText = null;
		this.dotCount = 0;
		this.started = false;
	}

	public void run() {
		// Mode 1 adds dots: with text "X", successive ticks show "X.", "X..", "X...", then plain
		// "X" again, a cycle of four ticks.
		if (mode == 1) {
			this.dotCount += 1;
			if (this.dotCount == 4) {
				this.dotCount = 0;
				this.displayText = null;
				this.activity.setStatusText(this.text);
			} else {
				if (this.displayText == null)
					this.displayText = this.text;
				this.displayText += ".";
				this.activity.setStatusText(this.displayText);
			}
		} else if (mode == 2) {
			// Mode 2 blinks: the label alternates between the text and null, which leaves it
			// empty.
			if (this.displayText == null)
				this.displayText = this.text;
			else
				this.displayText = null;
			this.activity.setStatusText(this.displayText);
		} else if (mode == 3) {
			// Mode 3 reads text as a start time in epoch milliseconds; a non-numeric value throws
			// NumberFormatException.
			Date date = new Date(System.currentTimeMillis() - Long.valueOf(this.text).longValue());
			this.activity.setStatusText(this.activity.timeFormat.format(date));
		}
		this.activity.tickHandler.postDelayed(this, this.intervalMs);
	}

	public void showStatus(int mode, String text, int interval) {
		this.mode = mode;
		this.text = text;
		this.intervalMs = interval;
		this.displayText = null;
		this.dotCount = 0;
		if (!this.started) {
			this.started = true;
			run();
		}
	}
}
