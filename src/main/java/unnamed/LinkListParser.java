/*
 * Reads an XML stream with kXML and collects item elements into a LinkList returned by getResult.
 * Each item start tag with attributes becomes a LinkItem. Its name and url come from attributes
 * whose names match case-insensitively. The same LinkList is kept across calls, so a second parse
 * appends to earlier results. Parse or IO errors end the parse silently, and items gathered so far
 * are kept.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LinkListParser {

	private XmlPullParser pullParser;

	private LinkList links;

	public LinkListParser() {
		pullParser = new KXmlParser();
		links = new LinkList();
	}

	public final void parse(InputStream inputStream) {
		// A null stream returns without touching the collected items.
		if (pullParser == null || links == null || inputStream == null)
			return;
		try {
			pullParser.setInput(inputStream, null);
			// The event type is checked before each next(), so the loop ends once END_DOCUMENT is
			// reached.
			while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (pullParser.next()) {
				case XmlPullParser.START_TAG:
					final String lowerCase = pullParser.getName().toLowerCase();
					if (lowerCase == null)
						break;
					if (lowerCase.equals("errcode")) {
						int i = 0;
						final int n = pullParser.getAttributeCount();
						if (n > 0) {
							while (i < n) {
								if (pullParser.getAttributeName(i).toLowerCase().equals("val")) {
									pullParser.getAttributeValue(i);
								}
								++i;
							}
						}
					} else if (lowerCase.equals("item")) {
						LinkItem item = new LinkItem();
						int j = 0;
						final int n2 = pullParser.getAttributeCount();
						if (n2 > 0) {
							while (j < n2) {
								final String attrName;
								if ((attrName = pullParser.getAttributeName(j).toLowerCase()).equals("name")) {
									item.setName(pullParser.getAttributeValue(j));
								} else if (attrName.equals("url")) {
									item.setUrl(pullParser.getAttributeValue(j));
								}
								++j;
							}
							// An item is added only when its tag has at least one attribute. Other
							// attributes are ignored, and a missing name or url stays "".
							links.items.addElement(item);
						}
					}
					break;

				default:
					break;
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
	}

	public final LinkList getResult() {
		return links;
	}
}
