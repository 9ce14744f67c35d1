package mobi.welrenex.android.chats;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	
  final LogoutClickListener l;
  
  CancelClickListener(LogoutClickListener l) {
    this.l = l;
  }
  /**
   * Negative button of the logout dialog; closes it and changes nothing.
   */
  public void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();  
    
  }
}
