/*
 * Reads a pop-up ad XML response with a pull parser and turns each new item element into a
 * scheduled PopAdItem held in a PopAdStore. An errcode val of 0 deletes the shown-id file, and
 * items whose id is already recorded are skipped. Tag and attribute names are compared in lower
 * case; XML or IO errors end parsing silently.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PopAdParser {

	private XmlPullParser parser;
	private PopAdStore store;

	public PopAdParser() {
		parser = new KXmlParser();
		store = new PopAdStore();
	}

	public final void parseResponse(InputStream is) {
		if (this.parser == null) {
			return;
		}
		if (store == null) {
			return;
		}
		if (is == null) {
			return;
		}
		try {
			this.parser.setInput(is, null);
			while (this.parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				int eventType = this.parser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = null;
					String attrName;
					int count;
					tagName = this.parser.getName().toLowerCase();
					if (tagName != null) {
						if (tagName.equals("errcode")) { // 服务器返回code
							count = this.parser.getAttributeCount();
							if (count > 0) {
								String attrValue = null;
								for (int i = 0; i < count; i++) {
									attrName = this.parser.getAttributeName(i).toLowerCase();
									if (attrName.equals("val")) {
										attrValue = this.parser.getAttributeValue(i);
										if (attrValue.equals("0")) {
											// 清空本地存储的已处理过的弹广数据
											FileUtils
													.deleteFile(AppState.rootPath
															+ "DDong/data/"
															+ "popAdId.db");
										}
									}
								}
							}
						} else if (tagName.equals("usecode")) { // usecode
							count = this.parser.getAttributeCount();
							if (count > 0) {
								String attrValue = null;
								for (int i = 0; i < count; i++) {
									attrName = this.parser.getAttributeName(i).toLowerCase();
									if (attrName.equals("val")) {
										attrValue = this.parser.getAttributeValue(i);
									}
								}
							}
						} else if (tagName.equals("item")) { // new ads
							PopAdItem item = new PopAdItem();
							count = this.parser.getAttributeCount();
							if (count > 0) {
								String attrValue = null;
								for (int i = 0; i < count; i++) {
									attrName = this.parser.getAttributeName(i).toLowerCase();
									if (attrName.equals("message")) {
										item.setMessage(this.parser.getAttributeValue(i));
									} else if (attrName.equals("url")) {
										item.setUrl(this.parser.getAttributeValue(i));
									} else if (attrName.equals("time")) {
										// A non-numeric time or id throws NumberFormatException,
										// which the catches below do not handle.
										item.setDelaySeconds(Integer
												.parseInt(this.parser.getAttributeValue(i)));
									} else if (attrName.equals("id")) {
										item.setId(Integer.parseInt(this.parser
												.getAttributeValue(i)));
									}
								}
								// shownIds is a run of space-prefixed ids such as " 5 7". The
								// added trailing space lets id 7 match " 7 ", while an id of 1
								// finds no " 1 " inside " 17". The string is read once when the
								// store is built, so an id repeated within one response is
								// scheduled each time.
								if ((store.getShownIds() + " ").indexOf(
										" " + item.getId() + " ") >= 0) {
									PopAdStore.addShownId((" "
											+ item.getId()).getBytes());
									continue;
								} else {
									item.schedule();
									store.addItem(item);
								}
							}
						}
					} else {
						continue;
					}
				}
			}

		} catch (XmlPullParserException ex) {
		} catch (IOException ex) {
		}
	}
}
