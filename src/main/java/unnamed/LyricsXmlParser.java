/*
 * Reads a lyrics search reply as XML and copies selected attributes into one reused LyricsResult.
 * parse() clears that result, then walks the pull events and compares each start tag and its
 * attribute names in lower case: errcode supplies code and message, krc the lyrics URL, update the
 * type and update URL, and iduser the user id. getResult returns the same object every time, so a
 * later parse overwrites what an earlier caller holds.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 歌词XML解析器，用以解析服务器返回的歌词搜索结果
 * 
 */
public final class LyricsXmlParser {

    /**
     * One parser and one result per instance, reused by every parse call.
     */
    private XmlPullParser parser = new KXmlParser();
    private LyricsResult result = new LyricsResult();

    /** 解析输入流中的搜索结果 */
    public final void parse(InputStream is) {
        // With a null stream the previous result is kept as it is, not cleared.
        if (parser == null || result == null || is == null)
            return;
        result.clear();
        // Parse and I/O errors are swallowed, so the result keeps whatever was set before the
        // error and the caller gets no signal.
        try {
            // A null encoding lets the pull parser work out the encoding from the stream.
            parser.setInput(is, null);
            // Tests the event last returned by next(), so the loop ends right after END_DOCUMENT
            // is reached.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Lower-casing makes ErrCode and errcode match alike; attribute names
                        // below are lower-cased the same way.
                        String tag = parser.getName().toLowerCase();
                        if (tag == null)
                            continue;
                        int attrs;
                        if (tag.equals("errcode")) {
                            // When a tag or attribute repeats, the later value replaces the
                            // earlier one; a tag with no attributes changes nothing.
                            if ((attrs = parser.getAttributeCount()) > 0) {
                                String key;
                                for (int i = 0; i < attrs; i++) {
                                    key = parser.getAttributeName(i)
                                            .toLowerCase();
                                    if (key
                                            .equals("val")) {
                                        result.setCode(parser.getAttributeValue(i));
                                    } else if (key
                                            .equals("desc")) {
                                        result.setMessage(parser.getAttributeValue(i));
                                    }
                                }
                            }
                        } else if (tag.equals("imgsinger")) {
                            if ((attrs = parser.getAttributeCount()) > 0) {
                                String key;
                                for (int i = 0; i < attrs; i++) {
                                    key = parser.getAttributeName(i)
                                            .toLowerCase();
                                    if (key
                                            .equals("singer")) {
                                        parser.getAttributeValue(i);
                                    } else if (key
                                            .equals("song")) {
                                        parser.getAttributeValue(i);
                                    }
                                }
                            }
                        } else if (tag.equals("krc")) {
                            if ((attrs = parser.getAttributeCount()) > 0) {
                                String key;
                                for (int i = 0; i < attrs; i++) {
                                    key = parser.getAttributeName(i)
                                            .toLowerCase();
                                    if (key
                                            .equals("url")) {
                                        result.setLyricsUrl(parser.getAttributeValue(i));
                                    }
                                }
                            }
                        } else if (tag.equals("update")) {
                            if ((attrs = parser.getAttributeCount()) > 0) {
                                String key;
                                for (int i = 0; i < attrs; i++) {
                                    key = parser.getAttributeName(i)
                                            .toLowerCase();
                                    if (key
                                            .equals("val")) {
                                        result.setType(parser.getAttributeValue(i));
                                    } else if (key
                                            .equals("url")) {
                                        result.setUrl(parser.getAttributeValue(i));
                                    }
                                }
                            }
                        } else if (tag.equals("iduser")) {
                            if ((attrs = parser.getAttributeCount()) > 0) {
                                String key;
                                for (int i = 0; i < attrs; i++) {
                                    key = parser.getAttributeName(i)
                                            .toLowerCase();
                                    if (key
                                            .equals("val")) {
                                        result.setUserId(parser.getAttributeValue(i));
                                    }
                                }
                            }
                        }
                    // START_TAG falls through to here; every other event is ignored.
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException ex) {
        } catch (IOException e) {
        }
    }

    /** 获取搜索结果 */
    public final LyricsResult getResult() {
        return result;
    }

}
