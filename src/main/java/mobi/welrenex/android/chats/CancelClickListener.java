/*
 * Dismisses the logout confirmation dialog built by LogoutClickListener when its cancel button is
 * pressed, leaving stored account data as it was.
 */
package mobi.welrenex.android.chats;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	
  final LogoutClickListener parent;
  
  CancelClickListener(LogoutClickListener parent) {
    this.parent = parent;
  }
  public void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();  
    
  }
}
