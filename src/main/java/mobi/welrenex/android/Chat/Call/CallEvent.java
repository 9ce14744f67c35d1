/*
 * Integer codes carried in Message.what between WindowCall and its listener Messenger; the fields
 * are mutable statics rather than constants, so they cannot be switch case labels.
 */
package mobi.welrenex.android.Chat.Call;

public class CallEvent {

	public static int CALLING = 1;

	public static int CONNECTING = 3;

	public static int BUSY = 4;

	public static int CONNECTED = 5;

	public static int REGISTER = 6;

	public static int ACCEPT = 7;

	public static int END = 8;

	public static int ENDED = 9;
	public static int SWITCH_CAMERA = 10;

}
