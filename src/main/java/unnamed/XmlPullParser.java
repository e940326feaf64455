package unnamed;

import java.io.IOException;
import java.io.InputStream;

// The pull parser the response parsers read the server's XML with: kXML 2 does the parsing,
// its XmlPullParserException is handed on as DecodeException.
// Events: 1 end of document, 2 start tag, 3 end tag, 4 text.
public final class XmlPullParser implements Position {

	private final org.kxml2.io.KXmlParser parser = new org.kxml2.io.KXmlParser();

	public final void setInput(InputStream input, String encoding) throws DecodeException {
		try {
			parser.setInput(input, encoding);
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new DecodeException(null, this, e);
		}
	}

	public final int getEventType() throws DecodeException {
		try {
			return parser.getEventType();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new DecodeException(null, this, e);
		}
	}

	public final int next() throws DecodeException, IOException {
		try {
			return parser.next();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new DecodeException(null, this, e);
		}
	}

	public final String nextText() throws DecodeException, IOException {
		try {
			return parser.nextText();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new DecodeException(null, this, e);
		}
	}

	public final String getName() {
		return parser.getName();
	}

	public final String getText() {
		return parser.getText();
	}

	public final int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public final String getAttributeName(int index) {
		return parser.getAttributeName(index);
	}

	public final String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}

	public final String getPosition() {
		return parser.getPositionDescription();
	}
}
