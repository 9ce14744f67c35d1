/*
 * Parses an InfoExtension element into an InfoPacketExtension: the first attribute becomes the
 * screen name and the text of the next event becomes the text.
 */
package mobi.welrenex.android.Over.Service;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InfoExtensionProvider implements PacketExtensionProvider {

  @Override
  public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
    String screenName = parser.getAttributeValue(0);
    parser.next();
    String text = parser.getText();
    // Skips to the first end tag, so the element is expected to hold only text.
    while (parser.getEventType() != XmlPullParser.END_TAG) {
      parser.next();
    }
    return new InfoPacketExtension(text, screenName);
  }
}
