/*
 * Runnable that, when run, calls runScheduledTask on the CallMediaManager it was built with.
 */
package mobi.welrenex.android.Chat.Call;

class ActionRunnable implements Runnable {

	final CallMediaManager owner;

	ActionRunnable(CallMediaManager mediaManager) {
		this.owner = mediaManager;
	}

	public void run() {
		owner.runScheduledTask();
	}
}
