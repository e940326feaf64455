/*
 * Feeds each response parser a UTF-8 XML document built in memory and checks the fields it fills,
 * using a fresh parser per test. Most parsers read attributes such as val, url or name and keep
 * the result for a getter. UpdateResponseParser reads element text and returns its result from
 * parse. ServerInfoParser also reads element text but keeps its result for getInfo. The last tests
 * cover a syntax error mid-document, an empty body, missing attributes and a stream that fails
 * partway through.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

// The server's XML answers read by each response parser, and the error paths they share.
public class XmlParsersTest {

	/**
	 * Encodes as UTF-8, so the Cyrillic values reach the parser as a server would send them.
	 * UnsupportedEncodingException cannot occur for UTF-8, but it still has to be declared.
	 */
	private static InputStream xml(String body) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(body.getBytes("UTF-8"));
	}

	@Test
	public void splashConfigIsRead() throws Exception {
		SplashParser p = new SplashParser();
		p.parse(xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root><errcode val=\"0\" desc=\"ok\"/><ddnew val=\"0\"/>"
				+ "<splash id=\"3\" url=\"http://srv/ddong/static/splash3.jpg\" daystart=\"2024-01-01\" dayend=\"2030-12-31\"/></root>"));
		// The splash dates come back as the exact attribute strings, so the parser keeps them
		// unparsed.
		SplashInfo s = p.getSplashInfo();
		assertEquals("3", s.getSplashId());
		assertEquals("http://srv/ddong/static/splash3.jpg", s.getSplashUrl());
		assertEquals("2024-01-01", s.getDayStart());
		assertEquals("2030-12-31", s.getDayEnd());
	}

	@Test
	public void cellLocationIsRead() throws Exception {
		LocationXmlParser p = new LocationXmlParser();
		p.parse(xml("<root><errcode val=\"0\" desc=\"\"/><item location_id=\"7701\"/></root>"));
		assertEquals("7701", p.getLocation().getLocationId());
	}

	@Test
	public void subjectImagesAndUpdateAreRead() throws Exception {
		VersionParser p = new VersionParser();
		// The item's md5 is empty, yet it is still counted, so getItemCount is 1. The update's val
		// "2" is read as the int version 2.
		p.parse(xml("<root><errcode val=\"0\" desc=\"\"/><iduser val=\"1234567\"/><imgsubject name=\"winter\"/>"
				+ "<item url=\"http://srv/ddong/bg/Winter1.jpg\" md5=\"\"/><update val=\"2\" url=\"http://srv/ddong/new.jar\"/></root>"));
		VersionInfo v = p.getResult();
		assertEquals("1234567", v.getUserId());
		assertEquals(1, v.getItemCount());
		assertEquals("http://srv/ddong/bg/Winter1.jpg", v.getItem(0).url);
		assertEquals(2, v.getVersion());
		assertEquals("http://srv/ddong/new.jar", v.getUrl());
	}

	@Test
	public void singerImageLookupIsRead() throws Exception {
		ResponseParser p = new ResponseParser();
		p.parse(xml("<root><errcode val=\"0\" desc=\"\"/><iduser val=\"1234567\"/><imgsinger singer=\"Adele\" song=\"Hello\"/>"
				+ "<item url=\"http://srv/ddong/singer/Adele.kpg\" md5=\"\"/></root>"));
		ServerResponse r = p.getResponse();
		// The errcode val "0" is read as the number 0. Of the imgsinger attributes, only song is
		// checked.
		assertEquals(0, r.getErrorCodeNumber());
		assertEquals("Hello", r.getSong());
		assertEquals("1234567", r.getUserId());
		assertEquals("http://srv/ddong/singer/Adele.kpg", r.getItem(0).url);
	}

	@Test
	public void lyricsSearchGivesTheDecodedUrl() throws Exception {
		LyricsXmlParser p = new LyricsXmlParser();
		// The url attribute contains the entity &amp;, which must come back as a plain &. The
		// parser therefore hands out decoded attribute values.
		p.parse(xml("<root><errcode val=\"0\" desc=\"\"/><iduser val=\"1234567\"/>"
				+ "<krc url=\"http://srv/ddong/lrc/get?id=42&amp;name=Adele - Hello.lrc\"/></root>"));
		assertEquals(0, p.getResult().getCode());
		assertEquals("http://srv/ddong/lrc/get?id=42&name=Adele - Hello.lrc", p.getResult().getLyricsUrl());
		assertEquals("1234567", p.getResult().getUserId());
	}

	@Test
	public void ringSearchIsReadWithPriceInYuan() throws Exception {
		OrderInfoParser p = new OrderInfoParser();
		p.parse(xml("<root><errcode val=\"0\" desc=\"\"/><msg val=\"3\"/>"
				+ "<orderinfo url=\"http://srv/ddong/ring/get?ID=42&amp;packid=1&amp;f=x.mp3\" price=\"205\" stat=\"1\""
				+ " songname=\"Hello\" singername=\"Adele\" size=\"123456\" fullscreen=\"1\" explain=\"Бесплатно\""
				+ " serviceid=\"1065\" message=\"KG 42\" wappath=\"http://srv/wap\"/></root>"));
		// Attribute names differ from field names here. The msg val becomes orderType, fullscreen
		// becomes contentMode, stat becomes freeFlag, serviceid and message become the SMS address
		// and text, and wappath becomes redirectUrl.
		OrderInfo o = p.getOrderInfo();
		assertEquals("0", o.resultCode);
		assertEquals(3, o.orderType);
		assertEquals("http://srv/ddong/ring/get?ID=42&packid=1&f=x.mp3", o.url);
		// The price attribute is divided by 100 and given with two decimals: "205" becomes "2.05".
		assertEquals("2.05", o.price);
		assertEquals("Hello", o.songName);
		assertEquals("Adele", o.singerName);
		assertEquals(123456, o.sizeBytes);
		assertEquals(1, o.contentMode);
		assertEquals("Бесплатно", o.description);
		assertEquals("1065", o.smsAddress);
		assertEquals("KG 42", o.smsContent);
		assertEquals("1", o.freeFlag);
		assertEquals("http://srv/wap", o.redirectUrl);
	}

	@Test
	public void orderResultIsReadFromElementText() throws Exception {
		UpdateResponse r = new UpdateResponseParser().parse(xml("<response><returnCode>000000</returnCode><returnDesc>ok</returnDesc>\n"
				+ "<registerAddress>http://srv/ddong/ring/reg?ID=42</registerAddress>\n"
				+ "<downUrl> http://srv/ddong/ring/42.mp3 </downUrl><fileSize>123456</fileSize></response>"));
		assertEquals("000000", r.returnCode);
		assertEquals("http://srv/ddong/ring/reg?ID=42", r.registerAddress);
		// The spaces around the downUrl text are trimmed. returnCode keeps its leading zeros
		// because it is stored as the string "000000".
		assertEquals("http://srv/ddong/ring/42.mp3", r.downUrl);
	}

	@Test
	public void profileIsReadFromElementText() throws Exception {
		ServerInfoParser p = new ServerInfoParser();
		// The port text 10658830 is kept as a String, as are directive and message.
		p.parse(xml("<root><errcode val=\"0\"/><directive>ANMKG</directive><port>10658830</port><message>Стоимость 2 руб.</message></root>"));
		assertEquals("ANMKG", p.getInfo().getDirective());
		assertEquals("10658830", p.getInfo().getPort());
		assertEquals("Стоимость 2 руб.", p.getInfo().getMessage());
	}

	@Test
	public void linksAreRead() throws Exception {
		LinkListParser p = new LinkListParser();
		p.parse(xml("<root><errcode val=\"0\"/><item name=\"Музыка\" url=\"http://srv/ddong/wap/index.wml?v=1\"/></root>"));
		// Items are held in a Vector as plain Objects, so each one is cast to its item type.
		LinkItem item = (LinkItem) p.getResult().items.elementAt(0);
		assertEquals("Музыка", item.getName());
		assertEquals("http://srv/ddong/wap/index.wml?v=1", item.getUrl());
	}

	@Test
	public void lyricsAreaAdsAreRead() throws Exception {
		AdListParser p = new AdListParser();
		p.parse(xml("<root><errcode val=\"0\"/><usecode val=\"1\"/>"
				+ "<item name=\"Хиты недели\" url=\"http://srv/ddong/wap/top.wml\" category=\"gcgg\"/></root>"));
		// The usecode val is kept as the string "1". The item's category is read along with name
		// and url.
		assertEquals("1", p.getResult().getUsecode());
		AdItem item = (AdItem) p.getResult().items.elementAt(0);
		assertEquals("Хиты недели", item.getName());
		assertEquals("http://srv/ddong/wap/top.wml", item.getUrl());
		assertEquals("gcgg", item.getCategory());
	}

	@Test
	public void serverAddressesAreRead() throws Exception {
		ResultParser p = new ResultParser();
		p.parse(xml("<root><errcode val=\"0\" desc=\"\"/><iduser val=\"1234567\"/><update url=\"http://srv/ddong/new.jar\"/>"
				+ "<kgp ipaddr=\"10.1.1.1\"/><krc ipaddr=\"10.1.1.2\"/></root>"));
		ResultInfo r = p.getResult();
		assertEquals("1234567", r.getUserId());
		assertEquals("http://srv/ddong/new.jar", r.getUpdateUrl());
		assertEquals("10.1.1.1", r.getKgpIpAddr());
		assertEquals("10.1.1.2", r.getKrcIpAddr());
	}

	@Test
	public void pushMessageIsRead() throws Exception {
		PushMessageParser p = new PushMessageParser();
		// The notify and content elements are merged into one PushMessage: the id and title come
		// from notify, the url and cmd from content.
		p.parse(xml("<root><errcode val=\"0\" desc=\"\"/><notify id=\"5\" title=\"Новости\"/>"
				+ "<content url=\"http://srv/ddong/wap/news.wml\" cmd=\"1\" desc=\"...\"/></root>"));
		PushMessage m = p.getMessage();
		assertEquals("5", m.getNotifyId());
		assertEquals("Новости", m.getNotifyTitle());
		assertEquals("http://srv/ddong/wap/news.wml", m.getContentUrl());
		assertEquals("1", m.getContentCmd());
	}

	@Test
	public void malformedDocumentKeepsWhatWasReadBeforeTheError() throws Exception {
		LinkListParser p = new LinkListParser();
		// The second item's unquoted name=b is a syntax error. parse returns without throwing and
		// keeps only what came before it: item "a" stays, while b and c are lost, so the size is
		// 1.
		p.parse(xml("<root><item name=\"a\" url=\"http://srv/a\"/><item name=b url=\"http://srv/b\"/><item name=\"c\" url=\"http://srv/c\"/></root>"));
		assertEquals(1, p.getResult().items.size());
		assertEquals("a", ((LinkItem) p.getResult().items.elementAt(0)).getName());
	}

	@Test
	public void emptyBodyLeavesTheResultEmpty() throws Exception {
		SplashParser p = new SplashParser();
		// An empty stream throws nothing. SplashParser leaves the url as "", while
		// UpdateResponseParser still returns an object whose returnCode is null, so the default
		// differs by parser.
		p.parse(xml(""));
		assertEquals("", p.getSplashInfo().getSplashUrl());
		assertNull(new UpdateResponseParser().parse(xml("")).returnCode);
	}

	@Test
	public void missingAttributesKeepTheirDefaults() throws Exception {
		OrderInfoParser p = new OrderInfoParser();
		// With no val, resultCode stays "" and price stays null, while desc is still read into
		// resultMessage.
		p.parse(xml("<root><errcode desc=\"no such song\"/><orderinfo songname=\"Hello\"/></root>"));
		assertEquals("", p.getOrderInfo().resultCode);
		assertEquals("no such song", p.getOrderInfo().resultMessage);
		assertNull(p.getOrderInfo().price);
		LocationXmlParser l = new LocationXmlParser();
		// An item with no location_id leaves the id as "0".
		l.parse(xml("<root><errcode val=\"0\"/><item/></root>"));
		assertEquals("0", l.getLocation().getLocationId());
	}

	@Test(timeout = 5000)
	public void orderResultCutOffByTheConnectionEndsTheParse() throws Exception {
		// The first stream gives the document up to the middle of returnDesc, and the second
		// throws IOException on its first read. The parse must end within the 5000 ms timeout and
		// keep the returnCode already read.
		InputStream dropped = new java.io.SequenceInputStream(xml("<response><returnCode>000000</returnCode><returnDesc>o"),
				new InputStream() {
					public int read() throws java.io.IOException {
						throw new java.io.IOException("Connection reset");
					}
				});
		assertEquals("000000", new UpdateResponseParser().parse(dropped).returnCode);
	}
}
