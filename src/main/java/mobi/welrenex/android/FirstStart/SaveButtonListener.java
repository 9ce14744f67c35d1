/*
 * Save click on the profile screen. It disables the button so no second sync can be started. It
 * turns the check box into "1" or "0", builds the update query with chat_access=0 and that value,
 * and passes both to BlockListSyncTask.
 */
package mobi.welrenex.android.FirstStart;

import android.view.View;

class SaveButtonListener implements View.OnClickListener {

    final ProfileConfigurationActivity activity;

    SaveButtonListener(ProfileConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.saveButton.setEnabled(false);
        String loadTwitterBanList = activity.blockCheckBox.isChecked() ? "1" : "0";
        String query = "?chat_access=0&load_twitter_ban_list=" + loadTwitterBanList;
        // A separate thread keeps the paged Twitter calls and contact writes off the UI thread.
        new Thread(new BlockListSyncTask(this, query, loadTwitterBanList)).start();
    }
}
