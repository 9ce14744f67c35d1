/*
 * Ticks once a second on the controller's handler until elapsedSeconds equals timeoutLimit, then
 * closes the call with a hang-up, so a limit of 10 fires about 10 s after startTimeout.
 */
package mobi.welrenex.android.Chat.Call;

class CallTimeoutTask implements Runnable {
    final CallWindowController controller;

    CallTimeoutTask(CallWindowController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.elapsedSeconds == controller.timeoutLimit) {
            controller.closeCall(true, true);
            return;
        }
        controller.elapsedSeconds += 1;
        controller.handler.postDelayed(this, 1000L);
    }
}
