/*
 * Parses an XML stream into one reused ServerInfo that getInfo returns. Tag names are lower-cased
 * before comparison. The text content of directive, port and message elements is read with
 * nextText into the matching field. Parse or IO errors stop the parse silently, keeping whatever
 * fields were already filled.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ServerInfoParser {

	private XmlPullParser pullParser;

	private ServerInfo info;

	public ServerInfoParser() {
		pullParser = new KXmlParser();
		info = new ServerInfo();
	}

	public final void parse(InputStream inputStream) {
		if (pullParser == null || info == null || inputStream == null)
			return;
		// Clearing first makes a tag missing from this stream read as "" instead of the previous
		// stream's value.
		info.clear();
		try {
			pullParser.setInput(inputStream, null);
			while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (pullParser.next()) {
				case XmlPullParser.START_TAG:
					final String lowerCase = pullParser.getName().toLowerCase();
					if (lowerCase == null)
						break;
					if (lowerCase.equals("errcode")) {
						int i = 0;
						final int attributeCount = pullParser.getAttributeCount();
						if (attributeCount > 0) {
							while (i < attributeCount) {
								final String lowerCase2 = pullParser.getAttributeName(i).toLowerCase();
								if (lowerCase2.equals("val")) {
									Integer.parseInt(pullParser.getAttributeValue(i));
								}
								++i;
							}
						}
					} else if (lowerCase.equals("directive")) {
						// nextText reads the element's text and moves to its end tag; a repeated
						// tag overwrites the earlier value.
						final String nextText = pullParser.nextText();
						info.setDirective(nextText);
					} else if (lowerCase.equals("port")) {
						final String nextText2 = pullParser.nextText();
						info.setPort(nextText2);
					} else if (lowerCase.equals("message")) {
						final String nextText3 = pullParser.nextText();
						info.setMessage(nextText3);
					}
					break;

				default:
					break;
				}
			}
		} catch (XmlPullParserException error) {
		} catch (IOException error) {
		}
	}

	public final ServerInfo getInfo() {
		return info;
	}
}
