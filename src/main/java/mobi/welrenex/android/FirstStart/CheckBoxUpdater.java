/*
 * Posted to the block check box, so it runs later on the UI thread and ticks the box unless the
 * session's twitterBanList is exactly "0".
 */
package mobi.welrenex.android.FirstStart;

class CheckBoxUpdater implements Runnable {

    final ProfileConfigurationActivity activity;

    CheckBoxUpdater(ProfileConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.blockCheckBox.setChecked(!activity.session.twitterBanList.equals("0"));
    }
}
