package mobi.welrenex.android.Over.errors;

/**
 * Custom Exception, used with XMPP-Errors
 */
public class XmppException extends Exception {

  /**
   * Wraps a lower-level cause so callers handle one error type.
   */
  public XmppException(Throwable e) {
    super(e);
  }

  public XmppException(String message) {
    super(message);
  }

}
