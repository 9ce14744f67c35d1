package mobi.welrenex.android.Over.Data;

import mobi.welrenex.android.App.MyApplication;

/**
 * Has no fields, so it carries no state. refresh makes the running service pick up the account
 * that was just saved.
 */
public class EmptyDataClass {

    public void refresh() {
        if (MyApplication.messageService != null) {
            MyApplication.messageService.applySettings();
        }
    }
}
