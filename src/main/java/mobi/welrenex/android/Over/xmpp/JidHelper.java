/*
 * Checks that a Jabber ID has the form user@domain and normalizes it, applying stringprep nodeprep
 * to the user part and nameprep to the domain part. Every failure, including a null input, is
 * reported as an XmppException. A small integer parser with a fallback value sits alongside.
 */
package mobi.welrenex.android.Over.xmpp;

import gnu.inet.encoding.Stringprep;
import gnu.inet.encoding.StringprepException;

import mobi.welrenex.android.Over.errors.XmppException;

public class JidHelper {

  static String TAG = "XMPPHelper";

  public static String toJid(String jabberID) throws XmppException {
    try {
      String[] res = jabberID.split("@");
      // Input must split into exactly two non-empty parts: "a@b@c" gives three parts and "@b"
      // gives an empty user, so both are rejected.
      if ((res.length != 2) || (res[0].length() == 0) || (res[1].length() == 0)) {
        throw new XmppException("Configured Jabber-ID is incorrect!");
      }
      String user = Stringprep.nodeprep(res[0]);
      String domain = Stringprep.nameprep(res[1]);
      return user + "@" + domain;
    }
    catch (StringprepException ex) {
      throw new XmppException(ex);
    }
    catch (NullPointerException ex) {
      throw new XmppException("Jabber-ID wasn't set!");
    }
  }

  public static int parseIntOrDefault(String string, int defaultValue) {
    int result = defaultValue;
    try {
      // A null or non-numeric string also throws NumberFormatException, so the default is kept.
      result = Integer.parseInt(string);
    }
    catch (NumberFormatException ex) {
      //do nothing
    }
    return result;
  }

}
