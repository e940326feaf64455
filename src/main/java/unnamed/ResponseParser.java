/*
 * Parses the XML reply to a singer-image request into one reusable ServerResponse. It walks
 * pull-parser events and acts only on start tags. Tag and attribute names are matched without
 * regard to case, and attribute values are copied into the response: errcode val/desc, imgsinger
 * singer/song, each item url/md5, update val/url and iduser val. Unknown tags, text and nesting
 * are ignored. A parse or read error ends parsing quietly, keeping whatever was stored up to that
 * point.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResponseParser {
    /**
     * Both objects are created once and reused on every parse.
     */
    private XmlPullParser xmlParser;
    /**
     * Callers receive this same object, so a later parse overwrites what an earlier caller holds.
     */
    private ServerResponse response;

    public ResponseParser() {
        this.xmlParser = new KXmlParser();
        this.response = new ServerResponse();
    }

    /**
     * Does nothing when the stream is null. Otherwise reset clears the previous reply's fields
     * first, so old values do not leak into this one.
     */
    public final void parse(InputStream stream) {
        if (this.xmlParser == null || this.response == null || stream == null) {
            return;
        }
        this.response.reset();
        // Parse and I/O errors are swallowed, so a truncated reply looks the same as a complete
        // one except for the fields left unset.
        try {
            int attrCount = 0;
            // A null encoding lets the parser detect it from the document itself.
            this.xmlParser.setInput(stream, null);
            // The loop tests the event type before advancing, so the END_DOCUMENT returned by next
            // ends the loop on the following check.
            while (this.xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (this.xmlParser.next()) {
                    case XmlPullParser.START_TAG: {
                        String token;
                        if ((token = this.xmlParser.getName().toLowerCase()) == null) {
                            continue;
                        }
                        String attr;
                        if (token.equals("errcode")) {
                            // Attributes may come in any order. Unknown ones are skipped, and a
                            // later duplicate overwrites an earlier one.
                            if ((attrCount =
                                this.xmlParser.getAttributeCount()) > 0) {
                                for (int i = 0; i < attrCount; ++i) {
                                    if ((attr =
                                        this.xmlParser.getAttributeName(i).toLowerCase()).equals("val")) {
                                        this.response.setErrorCode(this.xmlParser.getAttributeValue(i));
                                    } else if (attr.equals("desc")) {
                                        this.response.setErrorDesc(this.xmlParser.getAttributeValue(i));
                                    }
                                }
                            }
                        } else if (token.equals("imgsinger")) {
                            if ((attrCount =
                                this.xmlParser.getAttributeCount()) > 0) {
                                for (int i = 0; i < attrCount; ++i) {
                                    if ((attr =
                                        this.xmlParser.getAttributeName(i).toLowerCase()).equals("singer")) {
                                        this.response.setSinger(this.xmlParser.getAttributeValue(i));
                                    } else if (attr.equals("song")) {
                                        this.response.setSong(this.xmlParser.getAttributeValue(i));
                                    }
                                }
                            }
                        } else if (token.equals("item")) {
                            if ((attrCount =
                                this.xmlParser.getAttributeCount()) > 0) {
                                // An item is added even without a url attribute, as long as the
                                // tag has some attribute. The load task then sees a null url and
                                // skips it. An item tag with no attributes adds nothing.
                                String url = null;
                                String md5 = null;
                                for (int i = 0; i < attrCount; ++i) {
                                    if ((attr =
                                        this.xmlParser.getAttributeName(i).toLowerCase()).equals("url")) {
                                        url = this.xmlParser.getAttributeValue(i);
                                    } else if (attr.equals("md5")) {
                                        md5 = this.xmlParser.getAttributeValue(i);
                                    }
                                }
                                this.response.addItem(url, md5);
                            }
                        } else if (token.equals("update")) {
                        	if ((attrCount =
                                this.xmlParser.getAttributeCount()) > 0) {
                                for (int i = 0; i < attrCount; ++i) {
                                    if ((attr =
                                        this.xmlParser.getAttributeName(i).toLowerCase()).equals("val")) {
                                        // Values are stored as text; ServerResponse turns codes
                                        // into numbers when they are read.
                                        this.response.setResultCode(this.xmlParser.getAttributeValue(i));
                                    } else if (attr.equals("url")) {
                                        this.response.setUpdateUrl(this.xmlParser.getAttributeValue(i));
                                    }
                                }
                            }
                        } else if (token.equals("iduser")) {
                        	if ((attrCount =
                                this.xmlParser.getAttributeCount()) > 0) {
                                for (int i = 0; i < attrCount; ++i) {
                                    if ((attr =
                                        this.xmlParser.getAttributeName(i).toLowerCase()).equals("val")) {
                                        this.response.setUserId(this.xmlParser.getAttributeValue(i));
                                    }
                                }
                            }
                        }
                    	break;
                    }
                }
            }
        } catch (XmlPullParserException ee1) {
        } catch (IOException ee2) {
        }
    }

    public final ServerResponse getResponse() {
        return this.response;
    }
}
