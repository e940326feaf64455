/*
 * Reads an XML version response with a kXML pull parser into one reusable VersionInfo. parse walks
 * the events and acts only on start tags, matching tag and attribute names case-insensitively, and
 * copies the errcode, item, update and iduser values into the result. getResult returns that same
 * object, which is cleared at the start of each parse except for its version and user id. A parse
 * or I/O error ends parsing quietly, keeping whatever was stored before it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VersionParser {
      private XmlPullParser parser = new KXmlParser();
      private VersionInfo result = new VersionInfo();

      /**
       * With a null stream nothing happens and the previous result stays as it was.
       */
      public final void parse(InputStream stream) {
            if (this.parser != null && this.result != null && stream != null) {
                  this.result.clear();

                  try {
                        // A null encoding lets the parser detect the encoding from the stream
                        // itself.
                        this.parser.setInput(stream, null);

                        while(true) {
                              int event;
                              // Returns as soon as the document ends; getEventType below reports
                              // the same event that next just returned.
                              if ((event = this.parser.next()) == XmlPullParser.END_DOCUMENT) {
                                    return;
                              }

                              // Only START_TAG events are handled; text, end tags and other events
                              // are skipped.
                              switch(event = this.parser.getEventType()) {
                              case XmlPullParser.START_TAG:
                                    String name;
                                    // Tag names are lowercased, so ERRCODE and errcode match
                                    // alike; attribute names are lowercased the same way.
                                    if ((name = this.parser.getName().toLowerCase()) != null) {
                                          int count;
                                          if (name.equals("errcode")) {
                                                // The val attribute becomes the error code; a
                                                // repeated errcode tag replaces the earlier value.
                                                if ((count = this.parser.getAttributeCount()) > 0) {
                                                      String description = null;

                                                      for(int i = 0; i < count; ++i) {
                                                            if ((name = this.parser.getAttributeName(i).toLowerCase()).equals("val")) {
                                                                  this.result.setErrCode(this.parser.getAttributeValue(i));
                                                            } else if (name.equals("desc")) {
                                                                  description = this.parser.getAttributeValue(i);
                                                            }
                                                      }
                                                }
                                          } else if (name.equals("imgsubject")) {
                                                if ((count = this.parser.getAttributeCount()) > 0) {
                                                      String subject = null;

                                                      for(int i = 0; i < count; ++i) {
                                                            if ((name = this.parser.getAttributeName(i).toLowerCase()).equals("name")) {
                                                                  subject = this.parser.getAttributeValue(i);
                                                            }
                                                      }
                                                }
                                          } else if (name.equals("item")) {
                                                // Each item tag with at least one attribute adds an
                                                // entry, even when url or md5 is absent, in which
                                                // case that value is passed as null.
                                                if ((count = this.parser.getAttributeCount()) > 0) {
                                                      String itemUrl = null;
                                                      String md5 = null;

                                                      for(int i = 0; i < count; ++i) {
                                                            if ((name = this.parser.getAttributeName(i).toLowerCase()).equals("url")) {
                                                                  itemUrl = this.parser.getAttributeValue(i);
                                                            } else if (name.equals("md5")) {
                                                                  md5 = this.parser.getAttributeValue(i);
                                                            }
                                                      }

                                                      this.result.addItem(itemUrl, md5);
                                                }
                                          } else if (name.equals("update")) {
                                                // val sets the update version and url sets the
                                                // update url; a later update tag overrides an
                                                // earlier one attribute by attribute.
                                                if ((count = this.parser.getAttributeCount()) > 0) {
                                                      name = null;

                                                      for(int i = 0; i < count; ++i) {
                                                            if ((name = this.parser.getAttributeName(i).toLowerCase()).equals("val")) {
                                                                  this.result.setVersion(this.parser.getAttributeValue(i));
                                                            } else if (name.equals("url")) {
                                                                  this.result.setUrl(this.parser.getAttributeValue(i));
                                                            }
                                                      }
                                                }
                                          } else if (name.equals("iduser") && (count = this.parser.getAttributeCount()) > 0) {
                                                name = null;

                                                for(int i = 0; i < count; ++i) {
                                                      // The val attribute of iduser is stored as the user
                                                      // id.
                                                      if ((name = this.parser.getAttributeName(i).toLowerCase()).equals("val")) {
                                                            this.result.setUserId(this.parser.getAttributeValue(i));
                                                      }
                                                }
                                          }
                                    }
                              }
                        }
                  } catch (XmlPullParserException e) {
                  } catch (IOException e) {
                  }
            }
      }

      /**
       * Returns the shared result object, not a copy, so a later parse call changes what callers
       * already hold.
       */
      public final VersionInfo getResult() {
            return this.result;
      }
}
