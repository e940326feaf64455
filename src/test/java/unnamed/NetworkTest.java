/*
 * Runs the client's network code against the bundled stub server and against small HTTP servers
 * built inside the tests. It covers the URL builders, user registration and its stored id, routing
 * through a CMWAP-style gateway with an X-Online-Host header, lyrics and singer-image downloads
 * with their saved files, and replies that have no length or redirect in a loop. startServer
 * points DdongUrls.server at the stub before any test runs. Tests that swap DdongUrls.server or
 * DdongUrls.gateway put the old value back, because these static fields are read by every later
 * test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import server.KugouServer;

public class NetworkTest {

	/**
	 * The emulated card root, where the downloaded lyrics and images are checked.
	 */
	static File card;

	/** The replacement server on a copy of the sample data, the client pointed at it directly (CMNET). */
	@BeforeClass
	public static void startServer() throws Exception {
		// The sample data is copied to a temp folder so the server's writes never reach
		// stubs/server/data; subfolders are copied one level deep, and top-level files overwrite
		// any copy already there.
		File data = Files.createTempDirectory("kgdata").toFile();
		for (File dir : new File("stubs/server/data").listFiles())
			if (dir.isDirectory()) {
				new File(data, dir.getName()).mkdir();
				for (File f : dir.listFiles())
					Files.copy(f.toPath(), new File(data, dir.getName() + "/" + f.getName()).toPath());
			} else
				Files.copy(dir.toPath(), new File(data, dir.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the server take any free port, which is then read back to build the client's
		// base address.
		HttpServer server = KugouServer.start(data, 0);
		DdongUrls.server = "http://127.0.0.1:" + server.getAddress().getPort();
		AppState.apnIndex = 1;
		Emulator.start("unnamed.RMSBackup");
		card = Emulator.root("e:");
		// The card root and the path flags must be set before any test builds a card path.
		AppState.rootPath = "e:/";
		AppState.encodePaths = true;
		AppState.rawFileNames = true;
	}

	@Test
	public void buildersCarryWhatTheirEndpointsNeed() {
		DdongUrls.setPartnerId("SE_240X320");
		// Every endpoint except cell and ring shares this query tail, built from the version, the
		// user id and the partner id just set; startsWith leaves any parameters after it
		// unchecked.
		String common = "ver=37300&uid=" + DdongUrls.getUserId() + "&oem=&pid=SE_240X320&os=";
		String s = DdongUrls.server + "/";
		// Spaces are sent as '+', and the Cyrillic title in the lyrics URL is percent-encoded as
		// its UTF-8 bytes.
		assertTrue(DdongUrls.buildSingerImageUrl("a b", "Demo Band", "First Song", 37300, 240, 320, true).startsWith(
				s + "singer?file=a+b&singer=Demo+Band&song=First+Song&w=240&h=320&src=tag&" + common));
		assertTrue(DdongUrls.buildLyricsUrl("f", "Demo Band", "Песня", 95, 37300).startsWith(
				s + "lyric?file=f&singer=Demo+Band&song=%D0%9F%D0%B5%D1%81%D0%BD%D1%8F&dur=95&" + common));
		assertTrue(DdongUrls.buildSubjectImageUrl(37300, 176, 220).startsWith(s + "subject?w=176&h=220&" + common));
		assertTrue(DdongUrls.buildSplashUrl(3).startsWith(s + "splash?splashid=3&" + common));
		assertTrue(DdongUrls.buildCellUrl("mts", "1234", "56").startsWith(s + "cell?carrier=mts&cellid=1234&lac=56&"));
		assertTrue(DdongUrls.buildRingSearchUrl("First Song", 10, 40).startsWith(s + "ring?song=First+Song&start=10&end=40&"));
		assertTrue(DdongUrls.buildPrimeRecommendUrl().startsWith(s + "prime?" + common));
	}

	@Test
	public void userIdFromReplyIsKept() throws Exception {
		// register runs in the background, so the loop polls up to 50 times, 100 ms apart, until
		// the id is no longer "0".
		DdongUrls.register(37300);
		for (int i = 0; i < 50 && DdongUrls.getUserId().equals("0"); i++)
			Thread.sleep(100);
		String id = DdongUrls.getUserId();
		assertTrue(Long.parseLong(id) > 1000000);
		// The id is stored as record 1 of kugou_user, and ensureSize(2) makes sure that record
		// exists before it is read.
		RecordStoreWrapper rms = new RecordStoreWrapper("kugou_user");
		rms.ensureSize(2);
		assertEquals(id, new String(rms.getChars(1)));
	}

	@Test
	public void cmwapRouteGoesToTheGatewayWithOnlineHost() throws Exception {
		// A loopback socket with a backlog of one stands in for the gateway and sees the raw
		// request.
		ServerSocket gw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String saved = DdongUrls.gateway;
		DdongUrls.gateway = "127.0.0.1:" + gw.getLocalPort();
		final HttpFetcher http = new HttpFetcher();
		// The download blocks until the gateway answers, so it runs on its own thread while the
		// test accepts the connection and replies.
		Thread t = new Thread() {
			public void run() {
				// A route argument of 0 sends the request to DdongUrls.gateway instead of to the
				// named host.
				http.download("http://music.example:8080/ddong/prime?ver=37300", 0);
			}
		};
		t.start();
		Socket s = gw.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		List<String> request = new ArrayList<String>();
		// Header lines are collected up to the blank line that ends them.
		for (String line; (line = in.readLine()) != null && line.length() > 0;)
			request.add(line);
		OutputStream out = s.getOutputStream();
		out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 2\r\n\r\nok".getBytes("ISO-8859-1"));
		out.flush();
		t.join(5000);
		s.close();
		gw.close();
		DdongUrls.gateway = saved;
		// Through the gateway, the request line carries only the path and query, and the real host
		// and port go in X-Online-Host.
		assertEquals("GET /ddong/prime?ver=37300 HTTP/1.1", request.get(0));
		assertTrue(request.contains("X-Online-Host: music.example:8080"));
		assertArrayEquals("ok".getBytes(), http.getData());
	}

	@Test
	public void lyricsAndSingerImageFetchedDecodedAndSaved() throws Exception {
		new File(card, "DDong/data").mkdirs();
		new File(card, "DDong/lyrics").mkdirs();
		new File(card, "DDong/singerres").mkdirs();
		MusicFile song = new MusicFile("e:/music/Demo Band - First Song.mp3");
		song.setMatchedSinger("Demo Band");
		song.setMatchedTitle("First Song");

		LyricsEngine lyrics = new LyricsEngine();
		// The worker thread does the download, and joining it for up to ten seconds lets the saved
		// file be compared afterwards.
		lyrics.load(song, 30000000L, 0, 2);
		lyrics.worker.join(10000);
		byte[] lrc = Files.readAllBytes(new File("stubs/server/data/lrc/Demo Band - First Song.lrc").toPath());
		// The lyrics are saved under DDong/lyrics with a .krc name and hold the same bytes the
		// stub serves.
		assertArrayEquals(lrc, Files.readAllBytes(new File(card, "DDong/lyrics/Demo Band - First Song.krc").toPath()));

		SingerImageLoader singer = new SingerImageLoader();
		singer.loadSingerAsync(new PlaylistManager(), song, true);
		singer.loadThread.join(10000);
		assertNotNull(singer.getImage());
		// The singer image decodes to a picture 16 pixels wide, and its saved .kpg copy decrypts
		// back to the stub's PNG bytes.
		assertEquals(16, singer.getImage().getWidth());
		byte[] png = Files.readAllBytes(new File("stubs/server/data/singer/Demo Band.png").toPath());
		byte[] kpg = Files.readAllBytes(new File(card, "DDong/singerres/Demo Band.kpg").toPath());
		assertArrayEquals(png, new PayloadDecoder().decrypt(kpg));
	}

	@Test
	public void lyricsFallBackToLrcWhenTheKrcFileFails() throws Exception {
		new File(card, "DDong/data").mkdirs();
		new File(card, "DDong/lyrics").mkdirs();
		// The old file is deleted so that the assertion sees a file written by this run.
		new File(card, "DDong/lyrics/Slow.lrc").delete();
		HttpServer lrcOnly = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final String base = "http://127.0.0.1:" + lrcOnly.getAddress().getPort();
		lrcOnly.createContext("/", ex -> { // a server with the song's LRC only: a KRC request fails
			// The /lyric reply points at /get on the same server; a fetch whose query contains
			// krc=1 gets a 404, and any other gets a one-line LRC.
			byte[] body = ex.getRequestURI().getPath().equals("/lyric") ? ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>"
					+ "<errcode val=\"0\"/><krc url=\"" + base + "/get?name=Slow.lrc\"/></root>").getBytes("UTF-8")
					: ex.getRequestURI().getRawQuery().indexOf("krc=1") < 0 ? "[00:01.00]line\n".getBytes() : null;
			// With a 404, a length of -1 sends no body; otherwise the exact length is declared.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		lrcOnly.start();
		String saved = DdongUrls.server;
		DdongUrls.server = base;
		MusicFile song = new MusicFile("e:/music/Slow.mp3");
		song.setMatchedSinger("Demo Band");
		song.setMatchedTitle("Slow");
		LyricsEngine lyrics = new LyricsEngine();
		lyrics.load(song, 30000000L, 2, 2); // "Автовыбор": KRC, then LRC
		lyrics.worker.join(10000);
		DdongUrls.server = saved;
		lrcOnly.stop(0);
		// After the KRC fetch fails, the LRC is saved as Slow.lrc.
		assertArrayEquals("[00:01.00]line\n".getBytes(), Files.readAllBytes(new File(card, "DDong/lyrics/Slow.lrc").toPath()));
	}

	@Test
	public void conversationsQueuedAtTheFirstStartAskForOneUserId() throws Exception {
		// A fresh server with an empty data folder makes the id it issues predictable.
		File data = Files.createTempDirectory("kgusers").toFile();
		String saved = DdongUrls.server;
		DdongUrls.server = "http://127.0.0.1:" + KugouServer.start(data, 0).getAddress().getPort();
		DdongUrls.setIdUser("0"); // no id yet
		AppState.serverInfo = null;
		// Three requests are queued while the id is still "0", and the test then waits until
		// serverInfo is set.
		DdongUrls.register(37300); // what a first start queues at once
		DdongUrls.loadAnnouncement(37300);
		DdongUrls.loadProfile();
		assertTrue(Emulator.waitFor(() -> AppState.serverInfo != null, 100));
		DdongUrls.server = saved;
		// users.txt holds a single id, equal to the client's, which shows that the three requests
		// led to only one registration.
		assertEquals("1000001", new String(Files.readAllBytes(new File(data, "users.txt").toPath())).trim());
		assertEquals("1000001", DdongUrls.getUserId());
	}

	/** A server answering "/chunked" without a length, "/loop" with a redirect to itself and any other path with "root". */
	static String plainServer() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/loop"))
				ex.getResponseHeaders().set("Location", base + "/loop");
			// For HttpServer, a length of 0 means a chunked reply with no Content-Length and -1
			// means no body; "/loop" gets a 302 that points back to itself.
			ex.sendResponseHeaders(path.equals("/loop") ? 302 : 200, path.equals("/chunked") ? 0 : path.equals("/loop") ? -1 : 4);
			if (!path.equals("/loop"))
				ex.getResponseBody().write(path.equals("/chunked") ? "chunk".getBytes() : "root".getBytes());
			ex.close();
		});
		http.start();
		return base;
	}

	/**
	 * The timeout keeps an endless redirect chase from hanging the run.
	 */
	@Test(timeout = 20000)
	public void replyWithoutLengthIsReadAndARedirectLoopEnds() throws Exception {
		String base = plainServer();
		HttpFetcher http = new HttpFetcher();
		http.download(base + "/chunked", 1);
		assertTrue(http.isSuccess());
		assertArrayEquals("chunk".getBytes(), http.getData());
		http.download(base + "/loop", 1);
		// Both HttpFetcher and DownloadWorker abandon the redirect loop and report it as a
		// failure.
		assertFalse(http.isSuccess());
		assertFalse(new DownloadWorker().open(base + "/loop", 1, null)); // the download manager's connection
	}

	@Test
	public void cmwapRouteTakesAnAddressWithoutPath() throws Exception {
		String saved = DdongUrls.gateway;
		DdongUrls.gateway = plainServer().substring(7);
		try {
			HttpFetcher http = new HttpFetcher();
			// A URL with no path still goes through the gateway and gets the server's "root"
			// reply; DownloadWorker with route 2 connects the same way.
			http.download("http://music.example:8080", 0);
			assertArrayEquals("root".getBytes(), http.getData());
			assertTrue(new DownloadWorker().open("http://music.example:8080", 2, null));
		} finally {
			DdongUrls.gateway = saved;
		}
	}

	@Test
	public void decimalCellIdWithoutLacIsKept() {
		String model = DdongUrls.model;
		DdongUrls.model = "Generic";
		// With the model set to Generic, the cell id is read from the phone.cid property, and a
		// decimal value with no LAC is returned unchanged.
		System.setProperty("phone.cid", "1234");
		try {
			assertEquals("1234", StateStore.getCellInfo().cellId);
		} finally {
			// Both the property and the model are restored so that later tests see the original
			// values.
			System.clearProperty("phone.cid");
			DdongUrls.model = model;
		}
	}

	@Test
	public void userCodeOfAnIdWithoutDigitsIsZero() {
		// An id with no digits yields the code "0".
		assertEquals("0", DdongUrls.toUserCode("new", 31));
	}
}
