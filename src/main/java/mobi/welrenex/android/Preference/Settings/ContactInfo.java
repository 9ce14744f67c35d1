/*
 * Holds the jid and alias of the blocked contact shown in one list row.
 */
package mobi.welrenex.android.Preference.Settings;

class ContactInfo {
	public String jid;
	public String alias;
	final BlockActivity activity;

	ContactInfo(BlockActivity a) {
		activity = a;
	}
}
