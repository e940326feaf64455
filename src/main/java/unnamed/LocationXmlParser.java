/*
 * Pulls a location id out of an XML stream with a kXML pull parser, walking it one event at a time
 * and looking only at start tags. For each <item> start tag, its location_id attribute (names
 * matched case-insensitively) is copied into the single LocationInfo this object owns, so a later
 * item overwrites an earlier one. Each parse call resets that holder first, and getLocation
 * returns the same instance every time, so its value changes with every parse. A parse or I/O
 * error ends parsing quietly and keeps whatever id was set before the error.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Reads the location_id attribute of <item> elements from an XML response
public final class LocationXmlParser {
	private LocationInfo location;
	private XmlPullParser parser;

	public LocationXmlParser() {
		parser = new KXmlParser();
		location = new LocationInfo();
	}
	
	public final void parse(InputStream xml) {
		// Returns before the reset, so a null stream leaves the previous result in place.
		if ((parser == null) || (location==null) || (xml==null)) {
			return;
		}
		String elementName = null;
		String attributeName = null;
		int count = 0;
		int i = 0;

		// Reset comes first, so a stream with no location_id attribute yields "0" rather than the
		// id from an earlier call.
		location.reset();
		try {
			parser.setInput(xml, null);
			// The loop checks the event last returned by next(), so it stops right after
			// END_DOCUMENT is reached.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (parser.next()) {
				case XmlPullParser.START_TAG:
				{
					elementName = parser.getName().toLowerCase();
					if (elementName.equals("errcode")) {
						if ((count = parser.getAttributeCount()) > 0) {
							for (i = 0; i < count; ++i) {
								attributeName = parser.getAttributeName(i).toLowerCase();
								if (attributeName.equals("val")) {
									parser.getAttributeValue(i);
								} else if (attributeName.equals("desc")) {
									parser.getAttributeValue(i);
								}
							}
						}
					} else if (elementName.equals("item")) {
						if ((count = parser.getAttributeCount()) > 0) {
							for (i = 0; i < count; ++i) {
								attributeName = parser.getAttributeName(i).toLowerCase();
								if (attributeName.equals("location_id")) {
									location.setLocationId(parser.getAttributeValue(i));
								}
							}
						}
					}
				}	
				break;
				default:
					// other events are ignored
					break;
				}
			}
		} catch (XmlPullParserException e) {
			return;
		} catch (IOException e) {
			return;
		}
	}


	public final LocationInfo getLocation() {
		return location;
	}
}
