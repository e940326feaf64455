/*
 * These tests drive the booted player against local HTTP servers and the replacement server. They
 * cover the download manager, the ringtone and colour-ring orders, and the help menu's SMS. They
 * also exercise catalogue browsing and its history, the resume prompt at start, listening online,
 * and downloads that fail. The static body, ranges, release and files are set once in setUp and
 * shared by every test. Since the player's statics live on between tests, several tests first
 * replace AppState.windowStack so no earlier dialog answers their keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import kg.KuGouPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import com.sun.net.httpserver.HttpServer;

import server.KugouServer;

/** The download manager (resume, restart), the ringtone order for the playing song and the SMS recommendation. */
public class DownloadOrderTest {

	/**
	 * The bytes of the card's two.mp3; every local server here sends them, and finished downloads
	 * are compared against them.
	 */
	static byte[] body;
	/**
	 * Each request's Range header in arrival order, "null" when absent; only the last element is
	 * checked.
	 */
	static final Vector ranges = new Vector();
	/**
	 * Once counted down it stays open, so only a from-zero request made before that stalls
	 * halfway.
	 */
	static final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Base URL of the ranged file server, fixed once its ephemeral port is known.
	 */
	static String files;

	/** The booted player, a file server honouring "Range: bytes=N-" (the first answer stops halfway until released) and the replacement server. */
	@BeforeClass
	public static void setUp() throws Exception {
		// boot returns the running player if one exists, so all test classes share a single
		// MIDlet.
		Emulator.boot();
		body = Files.readAllBytes(new File(Emulator.root("e:"), "music/two.mp3").toPath());
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/song.mp3", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.addElement(String.valueOf(range));
			// "bytes=1234-" gives substring(6, indexOf('-')) = "1234", so from = 1234; no header,
			// or one of another form, starts at 0.
			int from = range == null || !range.startsWith("bytes=") ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
			// The declared length counts only the bytes still to send, so a resumed reply's body
			// ends exactly at the file's end.
			ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
			OutputStream os = ex.getResponseBody();
			// A full request sends the first half and flushes it so the client really receives it,
			// then blocks; after release it continues from the half, giving body.length bytes in
			// all.
			if (from == 0) {
				os.write(body, 0, body.length / 2);
				os.flush();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				from = body.length / 2;
			}
			os.write(body, from, body.length - from);
			os.close();
		});
		http.start();
		files = "http://127.0.0.1:" + http.getAddress().getPort();
		File data = Files.createTempDirectory("kgdata").toFile();
		new File(data, "music").mkdir();
		Files.write(new File(data, "music/Demo Band - First Song.mp3").toPath(), body);
		// Port 0 lets the server pick a free port; its data folder holds the song the ringtone and
		// song-link tests look up by "Demo Band - First Song".
		DdongUrls.server = "http://127.0.0.1:" + KugouServer.start(data, 0).getAddress().getPort();
		AppState.apnIndex = 1;
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about ten seconds, and returns quietly on timeout;
	 * the caller's asserts decide success.
	 */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++)
			Thread.sleep(50);
	}

	@Test
	public void downloadPausedRestoredFromRmsResumedByRangeJoinsTheLibrary() throws Exception {
		File file = new File(Emulator.root("e:"), "music/dl.mp3");
		file.delete();
		// The same store name is given to both managers, so loadState can find what saveState
		// wrote.
		DownloadManager first = new DownloadManager(3, 5, "ddongdownloadlist");
		DownloadItem item = new DownloadItem(files + "/song.mp3", "e:/music/dl.mp3", true);
		assertTrue(MediaUtils.handleResult(first, item));
		// The worker has now read exactly the half the server flushed and is waiting for more.
		waitFor(() -> item.received == body.length / 2);
		// Pausing before release means the worker stops somewhere between the half and the end;
		// the sleeps let it settle.
		first.pauseWorker();
		release.countDown();
		Thread.sleep(300);
		long offset = item.received;
		Thread.sleep(200);
		// An unchanged count after another 200 ms shows the pause holds after the server resumes
		// sending.
		assertEquals(offset, item.received);
		assertTrue(offset >= body.length / 2 && offset < body.length);
		first.saveState();
		first.removeAt(0); // the player exits
		Thread.sleep(300);
		// The partly written file keeps exactly the bytes received, which the resume must continue
		// from.
		assertEquals(offset, file.length());

		DownloadManager again = new DownloadManager(3, 5, "ddongdownloadlist");
		// The listener is the player, so the finished download is added to its library, as
		// removeSong returning true proves below.
		again.setListener(KuGouPlayer.game);
		again.loadState();
		assertEquals(1, again.getCount());
		again.startSelected();
		waitFor(() -> again.getCount() == 0);
		// The resumed request asks from the saved offset rather than from zero.
		assertEquals("bytes=" + offset + "-", ranges.lastElement());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		PlaylistManager library = KuGouPlayer.game.audio;
		assertTrue(library.removeSong(Emulator.song(library, "e:/music/dl.mp3")));
		file.delete();
	}

	@Test
	public void duplicateAndFullQueueRefused() throws Exception {
		DownloadManager dm = new DownloadManager(3, 5, null);
		// Four distinct downloads are each accepted with 1.
		for (int i = 0; i < 4; i++)
			assertEquals(1, dm.addItem(new DownloadItem(files + "/x" + i, "e:/music/x" + i + ".mp3", false)));
		AppState.windowStack = new WindowStack(KuGouPlayer.game);
		// The same URL under another destination is refused as a duplicate, with prompt 26.
		assertFalse(MediaUtils.handleResult(dm, new DownloadItem(files + "/x1", "e:/music/copy.mp3", false)));
		assertEquals(AppState.promptTable[26][1], AppState.windowStack.peek().toString());
		assertEquals(1, dm.addItem(new DownloadItem(files + "/x4", "e:/music/x4.mp3", false)));
		AppState.windowStack = new WindowStack(KuGouPlayer.game);
		// After a fifth entry the sixth is refused with prompt 25, and the count stays at five.
		assertFalse(MediaUtils.handleResult(dm, new DownloadItem(files + "/x5", "e:/music/x5.mp3", false)));
		assertEquals(AppState.promptTable[25][1], AppState.windowStack.peek().toString());
		assertEquals(5, dm.getCount());
	}

	@Test
	public void ringtoneFoundByTheServerAndTheOrderEndsUnpaid() throws Exception {
		RingtoneOrder order = new RingtoneOrder();
		order.parseSongText("Demo Band - First Song");
		order.startFetch();
		// The fetch runs on its own thread; joining it with a bound keeps a stalled server from
		// hanging the test.
		order.worker.join(10000);
		assertTrue(order.showingDialog);
		assertEquals("First Song", order.orderInfo.songName);
		assertEquals("Demo Band", order.orderInfo.singerName);
		assertEquals("2.00", order.orderInfo.price);
		// Confirming the order; the SMS connection refuses sends until setAccept(true), so the
		// order fails and nothing is queued for download.
		order.handleKey(-5);
		waitFor(() -> order.dialogStep == 2);
		assertEquals("订购失败!", order.messageBox.toString());
		assertEquals(0, AppState.downloadManager.getCount());
	}

	@Test
	public void colourRingOrderAndRecommendationSendTheirSms() throws Exception {
		DdongUrls.loadProfile();
		// The profile loads on another thread and fills serverInfo when it arrives.
		waitFor(() -> AppState.serverInfo != null);
		RingtoneOrder order = new RingtoneOrder();
		order.parseSongText("Demo Band - First Song");
		AppState.windowStack = new WindowStack(KuGouPlayer.game);
		// Connection still refuses here, so the first purchase shows the charge failure.
		order.purchase();
		assertEquals("扣费失败,请重试!", AppState.windowStack.peek().toString());
		Connection.setAccept(true);
		try {
			AppState.windowStack = new WindowStack(KuGouPlayer.game);
			order.purchase();
			assertEquals("彩铃订购成功!", AppState.windowStack.peek().toString());
			// SENT holds each message as its address and its text, in send order.
			assertArrayEquals(new String[] { "sms://10658830", "ANMKG First Song Demo Band" }, (String[]) Connection.SENT.elementAt(0));

			// Help → "Музыка Buzz" → OK → "Далее" → the number → "Ок"
			HelpMenuScreen help = new HelpMenuScreen(KuGouPlayer.game.audio);
			help.open(3);
			int[] keys = { -2, -5, -5 };
			for (int i = 0; i < keys.length; i++) {
				// Each key is queued and then handled by one update, in the same order a phone
				// would deliver it.
				help.queueKey(keys[i]);
				help.update();
			}
			new InputCommandListener(help).commandAction(HelpMenuScreen.getNextCommand(help), null);
			HelpMenuScreen.getPhoneField(help).setString("89001234567");
			new SendCommandListener(help).commandAction(HelpMenuScreen.getFormOkCommand(help), null);
			waitFor(() -> Connection.SENT.size() == 2);
			assertArrayEquals(new String[] { "sms://89001234567", "BUZZ Java3.4,бесплатно попробовать http://3g.example" },
					(String[]) Connection.SENT.elementAt(1));
			waitFor(() -> "发送成功!".equals(HelpMenuScreen.getAlertBox(help).getString()));
			assertEquals("发送成功!", HelpMenuScreen.getAlertBox(help).getString());
		} finally {
			// Resetting the connection and clearing SENT keeps later tests seeing a refusing
			// connection and an empty log.
			Connection.setAccept(false);
			Connection.SENT.removeAllElements();
		}
	}

	/** The pixels of the page the player has drawn. */
	static int[] screen() throws Exception {
		// The canvas's own offscreen image, not the porting layer's buffer that Emulator.screen
		// reads.
		return Emulator.pixels(MainCanvas.class, "offscreenImage");
	}

	@Test
	public void catalogueKeysRedrawThePageAndFileDialogsFromTheTabsFetchTheirOwnAddress() throws Exception {
		KuGouPlayer.display.setCurrent(KuGouPlayer.game); // the player shown again, over a form another test left
		AppState.windowStack = new WindowStack(KuGouPlayer.game); // no dialog left by another test
		File data = Files.createTempDirectory("kgdata").toFile();
		new File(data, "music").mkdir();
		Files.write(new File(data, "music/Demo Band - First Song.mp3").toPath(), body);
		Files.write(new File(data, "note").toPath(), "a file".getBytes());
		// Four tabs whose {base} is filled in by the server: a page, a song, an app descriptor and
		// a plain file.
		Files.write(new File(data, "links.txt").toPath(), ("Хиты|{base}/wap/index.wml\nПесня|{base}/wap/song?listenway=3&id=0"
				+ "&song=Demo%20Band%20-%20First%20Song&songformat=mp3\nПрил.|{base}/files/app.jad\nФайл|{base}/files/note\n")
				.getBytes("UTF-8"));
		String server = DdongUrls.server;
		// A separate server for this test; the shared address is put back in the finally block.
		DdongUrls.server = "http://127.0.0.1:" + KugouServer.start(data, 0).getAddress().getPort();
		try {
			KuGouPlayer.game.setScreen(3);
			PlayerJobsTest.menu(9); // the tabs are fetched first
			assertTrue(Emulator.waitFor(() -> AppState.catalog.items.size() == 4, 50));
			PlayerJobsTest.menu(9);
			BrowserView view = AppState.browserScreen.listView;
			BrowserTest.waitLoaded(view);
			Thread.sleep(300);
			// Comparing the pixel arrays before and after each key shows that the key caused a
			// redraw.
			int[] page = screen();
			Emulator.press(-2, -2, -2); // into the tabs, into the page, down to the first link: each is drawn
			assertFalse(java.util.Arrays.equals(page, screen()));
			page = screen();
			Emulator.press(-2);
			assertFalse(java.util.Arrays.equals(page, screen()));

			// Up until no link is selected, which leaves the cursor in the tab row.
			while (view.selectedIndex >= 0)
				Emulator.press(-1); // up into the tabs
			assertTrue(view.tabSelected);
			Emulator.press(-4); // the song tab: its download is confirmed from the tabs
			assertTrue(Emulator.waitFor(() -> view.dialogShown, 50));
			Emulator.press(-5);
			File song = new File(Emulator.root("e:"), AppState.musicDir + "Demo Band - First Song.mp3");
			assertTrue(Emulator.waitFor(() -> song.length() == body.length, 100));
			Emulator.press(-4); // the app: "安装", cancelled by the right soft key
			assertTrue(Emulator.waitFor(() -> view.dialogShown, 50));
			// actionType 1 is the install dialog for the app; 0 below is the download dialog for
			// the file.
			assertEquals(1, view.actionType);
			Emulator.press(-7);
			Emulator.press(-4); // a link answered by a file: "下载", and it is that file that is downloaded
			assertTrue(Emulator.waitFor(() -> view.dialogShown, 50));
			assertEquals(0, view.actionType);
			Emulator.press(-5);
			File dir = new File(Emulator.root("e:"), AppState.downloadDir);
			// Matched by prefix, since only the start of the saved file's name is asserted.
			assertTrue(Emulator.waitFor(() -> dir.list((d, n) -> n.startsWith("note")).length == 1, 100));
			KuGouPlayer.game.audio.removeSong(Emulator.song(KuGouPlayer.game.audio, "e:/" + AppState.musicDir + song.getName()));
			song.delete();
			dir.listFiles((d, n) -> n.startsWith("note"))[0].delete();

			BrowserTest.load(view, DdongUrls.server + "/wap/search.wml");
			PlayerJobsTest.menu(18); // the history: its second row
			Emulator.press(-2, -7);
			java.io.PrintStream err = System.err;
			java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
			// Standard error is captured so the assert below can require that the history keys
			// printed nothing.
			System.setErr(new java.io.PrintStream(log));
			try {
				PlayerJobsTest.menu(12, 37); // cleared: a page opened, then OK on the history's one row opens it
				BrowserTest.load(view, DdongUrls.server + "/wap/index.wml");
				PlayerJobsTest.menu(18);
				Emulator.press(-5);
				// OK on a history row closes the history and opens that row's page.
				assertFalse(AppState.browserScreen.historyOpen);
				PlayerJobsTest.menu(12, 37);
				PlayerJobsTest.menu(18);
				Emulator.press(-2, -5); // Down and OK on the empty list: nothing
				assertTrue(AppState.browserScreen.historyOpen);
				Emulator.press(-7);
				BrowserTest.load(view, DdongUrls.server + "/wap/index.wml");
				PlayerJobsTest.menu(18);
				Emulator.press(-5);
				assertFalse(AppState.browserScreen.historyOpen);
			} finally {
				System.setErr(err);
			}
			assertEquals("", log.toString());
		} finally {
			DdongUrls.server = server;
		}
	}

	@Test
	public void unfinishedDownloadIsOfferedAtStartAndItsInfoLeavesItRunning() throws Exception {
		AppState.windowStack = new WindowStack(KuGouPlayer.game); // no dialog left by another test
		CountDownLatch go = new CountDownLatch(1);
		Vector asked = new Vector();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The same half-then-wait scheme as setUp's server, with its own latch so it always
		// stalls.
		http.createContext("/slow.mp3", ex -> { // half, then the rest once released
			asked.addElement(ex.getRequestURI());
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body, 0, body.length / 2);
			os.flush();
			try {
				go.await();
			} catch (InterruptedException e) {
			}
			os.write(body, body.length / 2, body.length - body.length / 2);
			os.close();
		});
		http.start();
		File file = new File(Emulator.root("e:"), "music/slow.mp3");
		DownloadItem item = new DownloadItem("http://127.0.0.1:" + http.getAddress().getPort() + "/slow.mp3", "e:/music/slow.mp3", true);
		// Added straight to the shared manager, with resumePrompt set, as if the start had loaded
		// an unfinished list.
		AppState.downloadManager.addItem(item); // a list left unfinished, as the start loads it
		AppState.resumePrompt = true;
		KuGouPlayer.game.setScreen(3);
		assertTrue(Emulator.waitFor(() -> AppState.windowStack.hasItems(), 30));
		assertEquals("У вас имеется1Трек не загружен,продолжить загрузку?", AppState.windowStack.peek().toString());
		Emulator.press(-6); // OK: the download manager, the download resumed
		// Screen state 10 is where the OK leads; the assert below on item.received shows the
		// download running there.
		assertEquals(10, KuGouPlayer.game.screenState);
		waitFor(() -> item.received == body.length / 2);
		Emulator.press(-2, -5, -2, -5); // the download, its popup, "Инфо"
		assertTrue(AppState.windowStack.peek().toString().startsWith("slow\n"));
		Emulator.press(-6);
		go.countDown();
		waitFor(() -> AppState.downloadManager.getCount() == 0);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		// One request in all: opening the info neither restarted the download nor asked again.
		assertEquals(1, asked.size()); // not started again from 0
		KuGouPlayer.game.audio.removeSong(Emulator.song(KuGouPlayer.game.audio, "e:/music/slow.mp3"));
		file.delete();
		http.stop(0);
	}

	@Test
	public void songsListenedOnlinePlayAsTheyArriveAndTheSecondIsKeptToo() throws Exception {
		AppState.windowStack = new WindowStack(KuGouPlayer.game); // no dialog left by another test
		// 144 × 320000 / 32000 = 1440 bytes a frame. 278 frames are 400320 bytes, about 10 s; the
		// pause after frame 170 (244800 bytes, about 6.1 s) checks that playback continues as more
		// arrives.
		byte[] frame = new byte[1440]; // MPEG-1 layer III, 320 kbit/s, 32 kHz: 40000 bytes a second
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = (byte) 0xe8;
		frame[3] = (byte) 0xc0;
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/grow", ex -> { // 6 s of sound, the next 4 s two seconds later
			ex.sendResponseHeaders(200, 278 * frame.length);
			OutputStream os = ex.getResponseBody();
			for (int i = 0; i < 278; i++) {
				if (i == 170) {
					os.flush();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
				os.write(frame);
			}
			os.close();
		});
		http.start();
		PlaylistManager audio = KuGouPlayer.game.audio;
		KuGouPlayer.game.setScreen(3);
		BrowserView view = AppState.browserScreen.listView;
		view.loadUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/grow?listenway=1&song=Grow&songformat=mp3");
		// Media time is in microseconds: past 7 s means playback went beyond the 6.1 s sent before
		// the pause.
		waitFor(() -> audio.isPlaying() && audio.getMediaTime() > 7000000L);
		assertEquals("Grow", audio.getCurrentSong().getName()); // on past what was there when it started
		view.loadUrl(DdongUrls.server + "/wap/song?listenway=1&id=0&song=Demo%20Band%20-%20First%20Song&songformat=mp3");
		waitFor(() -> audio.isPlaying() && "Demo Band - First Song".equals(audio.getCurrentSong().getName()));
		assertTrue(audio.isPlaying());
		File first = new File(Emulator.root("e:"), AppState.downloadDir + "Grow.mp3");
		assertEquals(278 * frame.length, first.length()); // the first, heard to its end, is kept as the second starts
		Emulator.press(54); // the next song of the library: the one listened to is kept
		File kept = new File(Emulator.root("e:"), AppState.downloadDir + "Demo Band - First Song.mp3");
		waitFor(() -> kept.length() == body.length);
		assertArrayEquals(body, Files.readAllBytes(kept.toPath()));
		audio.removeSong(Emulator.song(audio, "e:/" + AppState.downloadDir + "Demo Band - First Song.mp3"));
		kept.delete();
		first.delete();
		http.stop(0);
	}

	@Test(timeout = 60000)
	public void downloadCutOffOrNotWritableFails() throws Exception {
		// A raw socket server, because it must cut the connection in a way HttpServer does not.
		ServerSocket cutter = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> { // half the song, then the connection is reset
			try {
				for (Socket s; (s = cutter.accept()) != null;) {
					s.getInputStream().read(new byte[4096]);
					OutputStream os = s.getOutputStream();
					// The header promises the whole song, but only half is sent.
					os.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
					os.write(body, 0, body.length / 2);
					os.flush();
					Thread.sleep(300);
					// Linger zero makes close reset the connection instead of ending it cleanly.
					s.setSoLinger(true, 0);
					s.close();
				}
			} catch (Exception e) {
			}
		}).start();
		DownloadManager dm = new DownloadManager(3, 5, null);
		DownloadItem cut = new DownloadItem("http://127.0.0.1:" + cutter.getLocalPort() + "/cut.mp3", "e:/music/cut.mp3", false);
		assertTrue(MediaUtils.handleResult(dm, cut));
		waitFor(() -> cut.failed);
		// Closing the listening socket makes accept throw, which ends the serving thread.
		cutter.close();
		assertTrue(cut.failed);
		dm.removeAt(0);
		new File(Emulator.root("e:"), "music/cut.mp3").delete();

		// The destination folder does not exist, so writing fails although the server has the
		// file.
		DownloadItem lost = new DownloadItem(DdongUrls.server + "/files/music/Demo Band - First Song.mp3", "e:/no such folder/x.mp3", false);
		assertTrue(MediaUtils.handleResult(dm, lost));
		waitFor(() -> lost.failed || dm.getCount() == 0);
		assertTrue(lost.failed);
		// The failed item stays in the list rather than being dropped.
		assertEquals(1, dm.getCount());
	}

	@Test
	public void ringtoneReplyThatCannotBeReadEndsTheWait() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The reply has an error code of 0, but its orderinfo gives no singer name.
		http.createContext("/", ex -> KugouServer.send(ex, 200, "text/xml; charset=utf-8", KugouServer.utf8("<root><errcode val=\"0\"/>"
				+ "<orderinfo songname=\"First Song\" price=\"200\" size=\"1.2M\"/></root>")));
		http.start();
		String server = DdongUrls.server;
		DdongUrls.server = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			RingtoneOrder order = new RingtoneOrder();
			order.parseSongText("Demo Band - First Song");
			order.startFetch();
			order.worker.join(10000);
			// The fetch thread ended within the bound and left -3 as its load state, so the wait
			// is over.
			assertEquals(-3, order.loadState);
		} finally {
			DdongUrls.server = server;
			http.stop(0);
		}
	}
}
