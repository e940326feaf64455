package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kg.KuGouPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.KugouServer;

/** Jobs reached from the player screen by its keys and its menu, as the user does, up to the server or the phone. */
public class PlayerJobsTest {

	/**
	 * One booted player is shared by every test in this class, so each test starts from the player
	 * screen that backToThePlayer restores.
	 */
	static MainCanvas game;
	/**
	 * This is the server's working copy. A test that rewrites version.txt writes the "37400 1"
	 * reply back before it ends, so later tests get the ordinary offer.
	 */
	static File data;

	/** The replacement server on a copy of the sample data (offering version 3.74), then the player. */
	@BeforeClass
	public static void setUp() throws Exception {
		// The server works on a temporary copy, so rewriting version.txt never changes
		// stubs/server/data.
		data = Files.createTempDirectory("kgdata").toFile();
		for (File f : new File("stubs/server/data").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		new File(data, "splash").mkdir();
		// These three bytes are the splash the server hands out.
		// startUpDateSyncDownloadsTheSplashLogo expects a logo of length 3.
		Files.write(new File(data, "splash/7.jpg").toPath(), new byte[] { 1, 2, 3 });
		// 37400 is the offered version 3.74. A second field of 1 is the ordinary offer; 2 is the
		// forced one. {base} comes back as the server's address, which the update test compares
		// against.
		Files.write(new File(data, "version.txt").toPath(), "37400 1 {base}/files/update/KuGouPlayer.jad\n".getBytes());
		for (String dir : new String[] { "lrc", "singer", "subject" }) { // lyrics, singer photos, backgrounds
			new File(data, dir).mkdir();
			for (File f : new File("stubs/server/data", dir).listFiles())
				Files.copy(f.toPath(), new File(data, dir + "/" + f.getName()).toPath());
		}
		// DdongUrls.server is set only after boot, so nothing at start-up reaches this server.
		game = Emulator.boot(); // offline: the start-up conversations go to a closed port
		// Port 0 lets the system pick a free port, and the real port is read back from the bound
		// address.
		DdongUrls.server = "http://127.0.0.1:" + KugouServer.start(data, 0).getAddress().getPort();
		AppState.apnIndex = 1;
	}

	@Before
	public void backToThePlayer() {
		// Tests may end on another screen. State 3 is the player, which menu() and the key tests
		// start from.
		if (game.screenState != 3)
			game.setScreen(3);
	}

	/** Opens the screen's menu (left soft key) and walks to the entries with these ids, pressing OK on each. */
	static void menu(int... ids) throws Exception {
		// -6 is the left soft key, which opens the menu.
		Emulator.press(-6);
		for (int i = 0; i < ids.length; i++) {
			// Moves down at most 12 times, so an id that is missing cannot loop forever; the
			// assert then names the id that was not found.
			for (int n = 0; n < 12 && AppState.mainMenu.getCurrent().getId() != ids[i]; n++)
				Emulator.press(-2);
			assertEquals(ids[i], AppState.mainMenu.getCurrent().getId());
			// OK on a submenu opens it, so the walk for the next id starts inside it.
			Emulator.press(-5);
		}
	}

	@Test
	public void keysPlayPauseAndSkip() throws Exception {
		// 53 and 54 are the Canvas codes for keys 5 and 6: play/pause and next song.
		Emulator.press(53);
		assertTrue(game.audio.isPlaying());
		assertEquals(0, game.audio.getCurrentIndex());
		Emulator.press(54);
		// The skip completes asynchronously, so the test waits rather than reading the index at
		// once.
		assertTrue(Emulator.waitFor(() -> game.audio.getCurrentIndex() == 1, 20));
		Emulator.press(53);
		assertFalse(game.audio.isPlaying());
	}

	@Test
	public void libraryReachedByTheCarouselPlaysTheChosenSong() throws Exception {
		// An empty queue means the library's choice builds the queue: the three songs of "All
		// songs".
		game.audio.setQueue("", 0);
		// -4 turns the carousel to the library (state 4).
		Emulator.press(-4);
		assertEquals(4, game.screenState);
		Emulator.press(-5, -2, -5); // "All songs", then a song of it
		assertTrue(game.audio.isPlaying());
		assertEquals(3, game.audio.getQueue().size());
	}

	@Test
	public void starTwiceLocksAndUnlocksTheKeys() throws Exception {
		// While the keys are locked, 5 must do nothing, so the playing state is compared with the
		// one before.
		boolean playing = game.audio.isPlaying();
		int open = Emulator.brightness();
		// 42 is the Canvas code for *.
		Emulator.press(42, 42);
		assertTrue(AppState.keysLocked);
		// The display must fall below two thirds of its open brightness: for example, 150 open
		// needs less than 100.
		assertTrue(Emulator.waitFor(() -> Emulator.brightness() < open * 2 / 3, 50)); // the locked cover dims it
		Emulator.press(53);
		assertEquals(playing, game.audio.isPlaying());
		Emulator.press(42, 42);
		assertFalse(AppState.keysLocked);
	}

	@Test
	public void powerSavingTipSwitchesLightsAndVisualizationDown() throws Exception {
		// Starting with the spectrum on lets the test see the tip turn it off and the untick bring
		// it back.
		AppState.animEnabled = true;
		menu(103, 104);
		Emulator.press(-6); // "Ок" on the tip
		assertTrue(AppState.powerSaving);
		assertFalse(AppState.animEnabled);
		assertEquals(60, AppState.brightness); // what DeviceControl.setLights was given
		menu(103, 104); // unticked: the saved settings come back
		assertFalse(AppState.powerSaving);
		assertTrue(AppState.animEnabled);
	}

	@Test
	public void visualizationEntryTurnsTheSpectrumOnAndOff() throws Exception {
		// The entry is toggled twice, so the test leaves animEnabled as it found it.
		boolean on = AppState.animEnabled;
		menu(103, 106);
		assertEquals(!on, AppState.animEnabled);
		menu(103, 106);
		assertEquals(on, AppState.animEnabled);
	}

	@Test
	public void helpUpdatePageAsksTheServerAndOffersTheNewVersion() throws Exception {
		menu(23);
		assertEquals(8, game.screenState);
		Emulator.press(-2, -2, -5); // "Обновление"
		Emulator.press(-5);
		Emulator.waitFor(() -> AppState.windowStack.hasItems(), 100);
		assertEquals(AppState.promptTable[17][1], AppState.windowStack.peek().toString());
		java.util.List<String> opened = new java.util.Vector<String>();
		org.microemu.app.ui.Message.addListener((level, title, text, t) -> opened.add(text.substring(text.indexOf(": ") + 2)));
		Emulator.press(-6); // "Да": the phone opens the new version's page
		assertTrue(Emulator.waitFor(() -> opened.contains(DdongUrls.server + "/files/update/KuGouPlayer.jad"), 50));
		File backgrounds = new File(Emulator.root("e:"), "DDong/bgimages"); // the day's backgrounds came with the check
		assertTrue(Emulator.waitFor(() -> backgrounds.list().length == 1, 100));
	}

	@Test
	public void linksPortalFetchesItsCategoriesWhenAsked() throws Exception {
		menu(50);
		assertEquals(5, game.screenState);
		assertEquals(AppState.promptTable[28][1], AppState.windowStack.peek().toString());
		Emulator.press(-6);
		File cache = new File(Emulator.root("e:"), "DDong/data/prime.db");
		assertTrue(Emulator.waitFor(() -> cache.length() > 0, 100));
		assertTrue(new String(Files.readAllBytes(cache.toPath()), "UTF-8").indexOf("Музыка") >= 0);
		assertTrue(Emulator.waitFor(() -> AppState.linksScreen.getMenu().getCount() > 1, 50)); // shown at once
	}

	@Test
	public void linksPortalReadsAShortCacheAndHasItsDefaultsWithoutOne() throws Exception {
		File cache = new File(Emulator.root("e:"), "DDong/data/prime.db");
		// prime.db may hold what linksPortalFetchesItsCategoriesWhenAsked wrote. It is kept and
		// written back in finally, so test order does not matter.
		byte[] kept = cache.exists() ? Files.readAllBytes(cache.toPath()) : null;
		try {
			cache.getParentFile().mkdirs();
			// A three-byte cache still counts as loaded.
			Files.write(cache.toPath(), "abc".getBytes());
			assertTrue(new CategoryData().load());
			cache.delete();
			CategoryData defaults = new CategoryData();
			// Without the file, load() returns false and the built-in 12 categories remain; the
			// last has no subcategories.
			assertFalse(defaults.load());
			assertEquals(12, defaults.getCategoryNames().length);
			assertEquals(0, defaults.getSubNames(11).length);
		} finally {
			if (kept != null)
				Files.write(cache.toPath(), kept);
			else
				cache.delete();
		}
	}

	@Test
	public void popUpAdWhoseIdIsPartOfAShownOnesIdIsShown() throws Exception {
		File shown = new File(Emulator.root("e:"), "DDong/data/popAdId.db");
		shown.getParentFile().mkdirs();
		// Id 2 appears only inside the shown id 12. The ad must still appear, so shown ids are
		// matched whole, not as substrings.
		Files.write(shown.toPath(), " 12".getBytes());
		// A fresh stack means peek() sees this ad and not a prompt left by an earlier test.
		AppState.windowStack = new WindowStack(game);
		new PopAdParser().parseResponse(new java.io.ByteArrayInputStream(
				"<root><item id=\"2\" message=\"Новинки\" url=\"http://srv/new\" time=\"0\"/></root>".getBytes("UTF-8")));
		assertTrue(Emulator.waitFor(() -> AppState.windowStack.hasItems(), 30));
		assertEquals("Новинки", AppState.windowStack.peek().toString());
		AppState.windowStack = new WindowStack(game);
		shown.delete();
	}

	@Test
	public void startUpDateSyncDownloadsTheSplashLogo() throws Exception {
		// run() is called on the test thread, so the logo file exists when it returns.
		new DateSyncTask(game.splashScreen).run();
		File logo = new File(Emulator.root("e:"), "DDong/splash/splash_logo.jpg");
		assertEquals(3, logo.length());
		assertTrue(SplashItem.isSplashValid());
	}

	@Test
	public void fourAndSixAndTheControlMenuPlayThePreviousAndTheNextSong() throws Exception {
		game.audio.setPlayMode(1);
		game.audio.setQueue("allmusic*", 0);
		game.audio.playAt(1);
		Emulator.press(54);
		assertTrue(Emulator.waitFor(() -> game.audio.getCurrentIndex() == 2 && game.audio.isPlaying(), 30));
		// 52 is key 4: previous song.
		Emulator.press(52);
		assertTrue(Emulator.waitFor(() -> game.audio.getCurrentIndex() == 1 && game.audio.isPlaying(), 30));
		menu(31, 2); // "Управление" → "Предыдущая"
		assertTrue(Emulator.waitFor(() -> game.audio.getCurrentIndex() == 0 && game.audio.isPlaying(), 30));
		Emulator.press(-2, -5); // the menu stays open: "Следующая"
		assertTrue(Emulator.waitFor(() -> game.audio.getCurrentIndex() == 1 && game.audio.isPlaying(), 30));
		// -7 closes the menu that stays open.
		Emulator.press(-7);
		// The player is released, so later tests do not start with a song playing.
		game.audio.releasePlayer();
	}

	@Test
	public void singerPhotoEntryLeavesThePlayModeAlone() throws Exception {
		// A second field of 2 makes the server's reply a forced update.
		Files.write(new File(data, "version.txt").toPath(), "37400 2 {base}/files/update/KuGouPlayer.jad\n".getBytes());
		game.audio.setPlayMode(2);
		game.audio.playAt(0);
		menu(41, 5); // "Песня" → "Фото исполнителя"
		assertEquals(2, AppState.playMode);
		assertTrue(Emulator.waitFor(() -> AppState.windowStack.hasItems(), 50)); // the server's reply: a forced update
		assertTrue(AppState.confirmFlag); // the flag on which "Нет" ends the program
		Emulator.press(-6); // "Да"
		game.audio.releasePlayer();
		Files.write(new File(data, "version.txt").toPath(), "37400 1 {base}/files/update/KuGouPlayer.jad\n".getBytes());
	}

	/** Whether the phone's screen shows this colour anywhere. */
	static boolean shows(int colour) throws Exception {
		int[] rgb = Emulator.screen();
		// The alpha byte is masked off: 0xff3a6ea5 matches 0x3a6ea5.
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xffffff) == colour)
				return true;
		return false;
	}

	/** Puts a song of 300 s (over 1 MB, what a song's start asks) by "Ансамбль Ветер" on the card and in the library. */
	static MusicFile bigSong(String name, String title) throws Exception {
		// Frames use ID3v2 text encoding 1 (UTF-16 with a byte-order mark), which is what Java's
		// "UTF-16" writes.
		Emulator.write(new File(Emulator.root("e:"), "music/" + name + ".mp3"), Emulator.mp3(300, Emulator.id3v2(new byte[][] {
				Emulator.frame("TIT2", 1, title.getBytes("UTF-16")), Emulator.frame("TPE1", 1, "Ансамбль Ветер".getBytes("UTF-16")) }), null));
		MusicFile song = new MusicFile("e:/music/" + name + ".mp3");
		game.audio.addSong(song);
		return song;
	}

	/** Plays a song from the library's "All songs" list (the carousel from the player). */
	static void play(MusicFile song) throws Exception {
		game.setScreen(3);
		Emulator.press(-4);
		// Back is pressed up to 5 times until the library is in mode 1, its top list.
		for (int i = 0; i < 5 && game.libraryScreen.getMode() != 1; i++)
			Emulator.press(-7);
		Emulator.press(-5);
		for (int i = 0; i < 12 && !game.libraryScreen.mainList.getEntry().getName().equals(song.getName()); i++)
			Emulator.press(-2);
		Emulator.press(-5);
		// The very object given to addSong must be playing, not an equal copy.
		assertTrue(Emulator.waitFor(() -> game.audio.isPlaying() && game.audio.getCurrentSong() == song, 50));
	}

	@Test
	public void songStartFetchesLyricsAndSingerPhotoAndSendsTheDayReport() throws Exception {
		assertTrue(AppState.searchLyrics && AppState.showCover); // "Поиск текстов и обложек" and "Показывать обложку" start on
		MusicFile utro = bigSong("Veter - Utro", "Утро"), vecher = bigSong("Veter - Vecher", "Вечер");
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		// The server logs its requests to System.out. The original stream is put back in finally
		// even when an assert fails.
		System.setOut(new java.io.PrintStream(log, true)); // the server's log
		try {
			play(utro);
			game.setScreen(3); // the player, where the photo is not under the lists' mask
			assertTrue(Emulator.waitFor(() -> AppState.theme.hasLyrics(), 150)); // the server's "Тест - Утро"
			assertTrue(Emulator.waitFor(() -> shows(0x3a6ea5), 100)); // the photo, drawn as it arrives
			System.setOut(out);
			assertTrue(log.toString().indexOf("/report?") > 0); // the first song played today
			// Up to three prompts from the replies are dismissed before the next song.
			for (int i = 0; i < 3 && AppState.windowStack.hasItems(); i++)
				Emulator.press(-7); // "Нет" to the version 3.74 the replies offer
			// The server has no photo for one.mp3's singer, so the blue of the last photo must
			// disappear.
			game.audio.playAt(game.audio.getAllSongs().indexOf(Emulator.song(game.audio, "e:/music/one.mp3"))); // "Artist": no photo
			assertTrue(Emulator.waitFor(() -> !shows(0x3a6ea5), 30));
			game.setScreen(3);
			menu(58); // untick "Показывать обложку": no download, the photo saved under the tag's singer is found
			Emulator.press(-2, -2, -5, -2, -2, -2, -5);
			play(vecher);
			assertTrue(Emulator.waitFor(() -> AppState.singerLoader.getImage() != null, 30));
		} finally {
			System.setOut(out);
			game.audio.removeSong(utro);
			game.audio.removeSong(vecher);
		}
	}

	@Test
	public void singerPhotoKeptAsAPlainPngUnderTheTagsSingerIsShown() throws Exception {
		// The loader looks photos up under MediaUtils.encodeChars of the tag's singer, so the file
		// is named the same way.
		File png = new File(Emulator.root("e:"), "DDong/singerres/" + MediaUtils.encodeChars("Artist") + ".png");
		png.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/data/singer/Demo Band.png").toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			game.audio.setQueue("allmusic*", 0);
			game.audio.playAt(game.audio.getAllSongs().indexOf(Emulator.song(game.audio, "e:/music/one.mp3"))); // "Artist"
			assertTrue(AppState.singerLoader.getImage() != null);
		} finally {
			png.delete();
			// Cleared so this photo does not count for a later test.
			AppState.singerLoader.clear(false);
		}
	}

	@Test
	public void helpBuzzPageShowsTheCredits() throws Exception {
		menu(23);
		Emulator.press(-2, -5); // "Музыка Buzz": the values in blue
		// The credits' values are the only blue expected on the page.
		assertTrue(Emulator.waitFor(() -> shows(0x0000ff), 30));
	}
}
