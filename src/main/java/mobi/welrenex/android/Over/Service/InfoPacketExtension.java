/*
 * Packet extension holding a screen name and a text, written back as XML in the form the provider
 * reads.
 */
package mobi.welrenex.android.Over.Service;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class InfoPacketExtension implements PacketExtension {

  private String text = null;
  private String screenName = null;

  public InfoPacketExtension(String text, String screenName) {
    this.setText(text);
    this.setScreenName(screenName);
  }

  public String getText() {
    return text;
  }

  public String getScreenName() {
    return screenName;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setScreenName(String screenName) {
    this.screenName = screenName;
  }

  @Override
  public String getElementName() {
    return "InfoExtension";
  }

  @Override
  public String getNamespace() {
    return "ext:InfoExtension";
  }

  @Override
  public String toXML() {
    StringBuilder stringBuilder = new StringBuilder();
    // For screen name s1 and text hi the result is <InfoExtension xmlns="ext:InfoExtension"
    // screen_name="s1">hi</InfoExtension>.
    stringBuilder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");
    // Both values are escaped, so quotes or angle brackets in them cannot break the markup.
    stringBuilder.append(" screen_name=\"").append(StringUtils.escapeForXML(getScreenName())).append("\">");
    stringBuilder.append(StringUtils.escapeForXML(getText()));
    stringBuilder.append("</").append(getElementName()).append('>');

    return stringBuilder.toString();

  }

}
