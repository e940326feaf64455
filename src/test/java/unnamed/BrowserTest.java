/*
 * Runs the catalogue browser inside a headless MicroEmulator against a KugouServer on loopback,
 * serving twelve generated mp3 files. setUp clears the card's browser and download folders, starts
 * the emulator and the server, and sets the AppState fields the browser reads. Each test either
 * loads a URL through the server, or first plants markup in PageFetcher's cache under the tracked
 * URL so the load reads it from there. Every load waits until loadState is 3. The tests check how
 * pages are laid out into items, links, forms, the timer, history, caching, streaming, field
 * editors, scrolling and image files.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;


import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import kg.KuGouPlayer;

/** The catalogue browser (screen 6) against the replacement server's catalogue pages, on loopback. */
public class BrowserTest {

	/**
	 * The directory KugouServer serves; setUp puts the mp3 files under its music folder.
	 */
	static File data = new File("target/browser-data").getAbsoluteFile();
	static File card;
	static String base;

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("user.home", Emulator.HOME.getPath());
		// The card root for drive e:, matching AppState.rootPath, so the browser's files land
		// under it.
		card = Emulator.root("e:");
		for (String dir : new String[] { "DDong/browser", "DDong/download" }) {
			File d = new File(card, dir);
			d.mkdirs();
			// Old cached pages and downloads are removed so each run fetches afresh; only files
			// are deleted, not subdirectories.
			for (File f : d.listFiles())
				f.delete();
		}
		// Uses the emulator's file system implementation and an in-memory record store.
		org.microemu.app.Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "--rms", "memory" });
		new File(data, "music").mkdirs();
		// Names are zero-padded: i = 3 gives "Band - Song03.mp3" and i = 12 gives "Band -
		// Song12.mp3".
		for (int i = 1; i <= 12; i++)
			Files.write(new File(data, "music/Band - Song" + (i < 10 ? "0" : "") + i + ".mp3").toPath(), song(i));
		// Port 0 lets the server take a free port, which is read back into base.
		base = "http://127.0.0.1:" + server.KugouServer.start(data, 0).getAddress().getPort();
		AppState.rootPath = "e:/";
		AppState.downloadDir = "DDong/download/";
		AppState.apnIndex = 1; // CMNET: straight to the server
		AppState.screenWidth = 240;
		AppState.screenHeight = 320;
		ThemeResources.bottomBarBg = new SkinImage(new int[240 * 20], 240, 20);
	}

	/**
	 * Each song has a distinct length of 3000 + i, and byte k is k * i cut to a byte, so song(2)
	 * starts 0, 2, 4.
	 */
	static byte[] song(int i) {
		byte[] b = new byte[3000 + i];
		for (int k = 0; k < b.length; k++)
			b[k] = (byte) (k * i);
		return b;
	}

	/** Opens a page and waits for the load thread to finish. */
	static void load(BrowserView view, String url) throws Exception {
		view.loadUrl(url);
		waitLoaded(view);
	}

	static void waitLoaded(BrowserView view) throws Exception {
		// Polls every 20 ms for at most 10 s, then fails unless loadState is 3.
		for (int i = 0; i < 500 && view.loadState != 3; i++)
			Thread.sleep(20);
		assertEquals(3, view.loadState);
	}

	/** Puts a page into the browser's cache as if it had been fetched, and opens it. */
	static BrowserView page(String url, String markup) throws Exception {
		// The cache key is the URL with tracking parameters appended, built the same way the
		// browser looks it up, so the load reads this markup.
		PageFetcher.saveCache(BrowserView.appendTrackingParams(url), markup.getBytes("UTF-8"));
		BrowserView view = new BrowserView();
		load(view, url);
		return view;
	}

	/**
	 * One "ClassName:label" string per laid-out line, such as "TextItem:Hello".
	 */
	static List<String> kinds(BrowserView view) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < view.lines.size(); i++)
			l.add(view.getLine(i).getClass().getSimpleName() + ":" + view.getLine(i).label);
		return l;
	}

	/**
	 * Only TextItems with mode 1 count as links; nth counts matches from 0, so nth 1 is the
	 * second.
	 */
	static TextItem link(BrowserView view, String label, int nth) {
		for (int i = 0; i < view.lines.size(); i++)
			if (view.getLine(i) instanceof TextItem && ((TextItem) view.getLine(i)).mode == 1
					&& label.equals(view.getLine(i).label) && nth-- == 0)
				return (TextItem) view.getLine(i);
		throw new AssertionError("no link " + label + " in " + kinds(view));
	}

	@Test
	public void markupIsLaidOutIntoItemsAndTheTimerFires() throws Exception {
		String url = base + "/test/page.wml";
		PageFetcher.saveCache(BrowserView.appendTrackingParams(url), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wml>\n"
				+ "<card id=\"c\" title=\"Test\" ontimer=\"/wap/index.wml\">\n<timer value=\"10\"/>\n<p>\nHello<br/>\n"
				+ "<a href=\"/wap/index.wml?a=1&amp;b=2\">Songs</a><br/>\n<input name=\"key\" value=\"abc\"/>\n"
				+ "<select name=\"kind\"><option value=\"s\">Song</option><option value=\"a\">Singer</option></select><br/>\n"
				+ "<table columns=\"2\"><tr><td>One</td><td>Two</td></tr></table>\n"
				+ "<anchor>Go<go href=\"/wap/search.wml?\"><postfield name=\"key\" value=\"$(key)\"/></go></anchor>\n"
				+ "</p>\n</card>\n</wml>\n").getBytes("UTF-8"));
		BrowserView view = new BrowserView();
		load(view, url);
		// The input and select lines have empty labels; the anchor's text is checked separately
		// below.
		assertEquals("[TextItem:Hello, TextItem:Songs, FormField:, ChoiceItem:, TextItem:One, TextItem:Two, AnchorItem:]",
				kinds(view).toString());
		assertEquals("Go", ((AnchorItem) view.getLine(6)).label);
		// The &amp; in the href is decoded to a plain &.
		assertEquals("/wap/index.wml?a=1&b=2", ((TextItem) view.getLine(1)).url);
		assertEquals("abc", ((FormField) view.getLine(2)).value);
		ChoiceItem select = (ChoiceItem) view.getLine(3);
		assertEquals(2, select.options.size());
		assertEquals("s", select.selectedValue);
		assertEquals("Test", view.card.title);
		// <timer value="10"/>: a second later the card's ontimer page opens
		for (int i = 0; i < 150 && !view.currentUrl.equals(base + "/wap/index.wml"); i++)
			Thread.sleep(20);
		assertEquals(base + "/wap/index.wml", view.currentUrl);
	}

	@Test
	public void linkIsFollowedAndBackReturns() throws Exception {
		BrowserView view = new BrowserView();
		String first = base + "/wap/index.wml";
		load(view, first);
		// The first page shows Song10, and its Далее link opens page=2, which shows Song12.
		assertTrue(kinds(view).contains("TextItem:10. Band - Song10"));
		link(view, "Далее >", 0).activate(-5);
		waitLoaded(view);
		assertEquals(first + "?page=2", view.currentUrl);
		assertTrue(kinds(view).contains("TextItem:12. Band - Song12"));
		view.goBack();
		waitLoaded(view);
		assertEquals(first, view.currentUrl.split("\\?")[0]); // history keeps the URL as fetched (tagged or not)
		assertEquals(0, view.historyPos);
		assertTrue(kinds(view).contains("TextItem:1. Band - Song01"));
	}

	@Test
	public void formIsSubmittedWithItsFields() throws Exception {
		BrowserView view = new BrowserView();
		load(view, base + "/wap/search.wml");
		// The field is set before the anchor is activated so that $(key) takes the new value.
		for (int i = 0; i < view.lines.size(); i++)
			if (view.getLine(i) instanceof FormField)
				((FormField) view.getLine(i)).setValue("song03");
		for (int i = 0; i < view.lines.size(); i++)
			if (view.getLine(i) instanceof AnchorItem)
				view.getLine(i).activate(-5);
		waitLoaded(view);
		assertEquals(base + "/wap/search.wml?key=song03", view.currentUrl);
		assertTrue(kinds(view).contains("TextItem:1. Band - Song03"));
		// Splitting on the link text and subtracting 1 counts its occurrences: one result gives
		// one listen link.
		assertEquals(1, kinds(view).toString().split("Слушать").length - 1);
	}

	@Test
	public void pagesComeFromTheCacheUntilReloaded() throws Exception {
		BrowserView view = new BrowserView();
		String url = base + "/wap/search.wml?key=extra";
		load(view, url);
		assertTrue(PageFetcher.isCached(BrowserView.appendTrackingParams(url)));
		File extra = new File(data, "music/Band - Extra.mp3");
		// A file added after the page was cached. A plain load still shows the cached list, and
		// only reload fetches it anew.
		Files.write(extra.toPath(), song(1));
		try {
			load(view, url);
			assertTrue(!kinds(view).contains("TextItem:1. Band - Extra"));
			view.reload();
			waitLoaded(view);
			assertTrue(kinds(view).contains("TextItem:1. Band - Extra"));
		} finally {
			// Removed so other tests still see only the twelve songs.
			extra.delete();
		}
	}

	@Test
	public void listenLinkStartsTheStream() throws Exception {
		KuGouPlayer.game = new MainCanvas();
		KuGouPlayer.game.audio = new PlaylistManager();
		BrowserView view = new BrowserView();
		load(view, base + "/wap/index.wml");
		// The second listen link (nth 1) is for Song02, so the buffer must end up equal to
		// song(2).
		link(view, "Слушать", 1).activate(-5);
		waitLoaded(view);
		File buffer = new File(card, "DDong/download/buffer.mp3");
		// Waits up to 5 s for the download to reach its full length.
		for (int i = 0; i < 250 && buffer.length() < song(2).length; i++)
			Thread.sleep(20);
		assertArrayEquals(song(2), Files.readAllBytes(buffer.toPath()));
	}

	@Test
	public void cacheNameIsTheMd5OfTheWholeAddress() throws Exception {
		// Non-ASCII text in the URL; both sides hash the same bytes, and the expected hex is
		// uppercase.
		String url = base + "/wap/search.wml?key=Песня";
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(url.getBytes()))
			hex.append(String.format("%02X", b));
		assertEquals(hex.toString(), new Md5Digest().digest(url));
	}

	@Test
	public void markupIsReadAsWritten() throws Exception {
		// Uppercase tags, a bare &, hex character references, a style block and a hidden input;
		// only the text and the link become items.
		BrowserView view = page(base + "/test/marks.wml", "<WML><CARD title=\"T\">\n<title> Marks</title>\n<P>\n<style type=\"text/css\">\n"
				+ "body { color: red }\n</style>\n<input type=\"hidden\" name=\"h\" value=\"x\"/>\n"
				+ "Tom & Jerry<BR/>\n&#x41;&#x42f;<BR/>\n<A href=\"/wap/index.wml\">Songs</A> Tail<BR/>\n</P></CARD></WML>\n");
		assertEquals("[TextItem:Tom & Jerry, TextItem:A\u042f, TextItem:Songs, TextItem: Tail]", kinds(view).toString());
		assertEquals(0, ((TextItem) view.getLine(3)).mode); // the link ends at </A>
		assertEquals(" Marks", view.card.title);
		// a page in UTF-16 behind its byte order mark (FE FF)
		String url = base + "/test/utf16.wml";
		PageFetcher.saveCache(BrowserView.appendTrackingParams(url), "<wml><card><p>Привет</p></card></wml>".getBytes("UTF-16"));
		load(view, url);
		assertTrue(kinds(view).toString(), kinds(view).contains("TextItem:Привет"));
	}

	@Test
	public void formsAreSentToTheAddressTheyName() throws Exception {
		BrowserView view = page(base + "/test/forms.wml", "<wml><card><p>\n<input name=\"key\" value=\"song03\"/>\n"
				+ "<anchor>Find<go href=\"/wap/search.wml?page=1\"><postfield name=\"key\" value=\"$(key)\"/></go></anchor>\n"
				+ "<anchor>All<go href=\"/wap/index.wml\"></go></anchor>\n</p></card></wml>\n");
		// Item 1 is the Find anchor; the key is appended with & because its href already has a
		// query.
		view.getLine(1).activate(-5);
		waitLoaded(view);
		assertEquals(base + "/wap/search.wml?page=1&key=song03", view.currentUrl);
		assertTrue(kinds(view).contains("TextItem:1. Band - Song03"));
		view.goBack();
		waitLoaded(view);
		view.getLine(2).activate(-5); // a form without fields
		waitLoaded(view);
		assertEquals(base + "/wap/index.wml", view.currentUrl);

		// a POST to an address whose GET is in the cache still goes to the server
		List<String> asked = new Vector<String>();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/post.wml", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = ex.getRequestBody().read()) != -1;)
				body.write(b);
			asked.add(ex.getRequestMethod() + " " + body);
			// An empty body (the first GET) gets a page with a POST anchor; a non-empty body is
			// echoed back.
			byte[] wml = ("<wml><card><p>" + (body.size() == 0 ? "<anchor>Send<go href=\"/post.wml\" method=\"post\">"
					+ "<postfield name=\"k\" value=\"v\"/></go></anchor>" : "Got " + body) + "</p></card></wml>").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml; charset=utf-8");
			ex.sendResponseHeaders(200, wml.length);
			OutputStream os = ex.getResponseBody();
			os.write(wml);
			os.close();
		});
		http.start();
		try {
			load(view, "http://127.0.0.1:" + http.getAddress().getPort() + "/post.wml");
			view.getLine(0).activate(-5);
			waitLoaded(view);
			// The page was first fetched by GET, yet the POST still reaches the server with body
			// k=v.
			assertEquals("[GET , POST k=v]", asked.toString());
			assertEquals("[TextItem:Got k=v]", kinds(view).toString());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void fieldEditorsOpenAndKeepWhatIsChosen() throws Exception {
		// The editors are shown on the display of the running MIDlet.
		KuGouPlayer.display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		if (KuGouPlayer.game == null)
			KuGouPlayer.game = new MainCanvas();
		BrowserView view = page(base + "/test/fields.wml", "<wml><card><p>\n<input name=\"note\" value=\"a note longer than twenty\"/>\n"
				+ "<select name=\"kind\" multiple=\"true\"><option value=\"s\">Song</option><option value=\"a\">Singer</option>"
				+ "</select>\n</p></card></wml>\n");
		AppState.browserScreen = new BrowserScreen();
		AppState.browserScreen.listView = view;
		view.getLine(0).activate(-5); // a value longer than the default 20 characters
		// Waits for the text editor, which must hold the whole value.
		Emulator.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof TextBox, 20);
		assertEquals("a note longer than twenty", ((TextBox) KuGouPlayer.display.getCurrent()).getString());
		ChoiceItem select = (ChoiceItem) view.getLine(1);
		select.activate(-5);
		// Waits for the list editor, picks "Singer" in it and fires its 确定 command, which stores
		// "a".
		Emulator.waitFor(() -> !(KuGouPlayer.display.getCurrent() instanceof TextBox), 20);
		((javax.microedition.lcdui.List) KuGouPlayer.display.getCurrent()).setSelectedIndex(1, true);
		LibraryJobsTest.command("确定");
		assertEquals("a", select.selectedValue);
	}

	@Test
	public void pagesScrollBackToTheirTopAndPlainTextKeepsTheCursor() throws Exception {
		StringBuilder lines = new StringBuilder("<wml><card><p>\n");
		for (int i = 1; i <= 30; i++)
			lines.append("Line ").append(i).append("<br/>\n");
		BrowserView view = page(base + "/test/long.wml", lines + "</p></card></wml>\n");
		// scrollY is private, so it is read by reflection.
		java.lang.reflect.Field scrollY = BrowserView.class.getDeclaredField("scrollY");
		scrollY.setAccessible(true);
		view.scrollDown(); // the browser menu's page down and page up (20, 19), the tabs above the page
		view.scrollUp();
		view.scrollUp();
		// One step down and two up end at 0, because scrolling up stops at the top.
		assertEquals(0, scrollY.getInt(view));

		view = page(base + "/test/short.wml", "<wml><card><p>One<br/>Two</p></card></wml>\n");
		view.scrollDown(); // the cursor to the last line
		view.paintContent(Image.createImage(240, 320).getGraphics());
		// The page has only plain text lines, and after scrollDown and a paint the selection is
		// still 0.
		assertEquals(0, view.selectedIndex);
	}

	@Test
	public void imagesOfTwoSitesAtTheSamePathAreKeptApart() throws Exception {
		AppState.showImages = true;
		try {
			// Runs twice, for sizes 5 and 7.
			for (int size = 5; size <= 7; size += 2) {
				String site = base + "/site" + size + "/";
				java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
				// The picture is stored under the MD5 of the full image URL, so each site's
				// logo.png gets its own file and the width shows which one was read.
				File pic = new File(card, "DDong/browser/pic/" + new Md5Digest().digest(site + "logo.png"));
				pic.getParentFile().mkdirs();
				javax.imageio.ImageIO.write(png, "png", pic);
				BrowserView view = page(site + "page.wml", "<wml><card><p><img src=\"logo.png\"/></p></card></wml>\n");
				assertEquals("[ImageItem:]", kinds(view).toString());
				assertEquals(size, view.getLine(0).width);
			}
		} finally {
			AppState.showImages = false;
		}
	}
}
