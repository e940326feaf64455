package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The settings screen (state 7) opened from the player's menu, and what it sets: saved settings, colour, alarm, sleep. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the sleep timer, last, ends the MIDlet
public class SettingsJobsTest {

	/**
	 * This class boots its own player, and PlayerJobsTest.menu() reads only AppState and the
	 * emulator.
	 */
	static MainCanvas game;

	@BeforeClass
	public static void setUp() throws Exception {
		game = Emulator.boot();
	}

	/** From the player: menu "Настройки", then the first page's entry in this row. */
	static void page(int row) throws Exception {
		// Starting from the player guarantees that menu entry 58 opens the settings screen.
		game.setScreen(3);
		PlayerJobsTest.menu(58);
		assertEquals(7, game.screenState);
		// Rows count from the top of the first page.
		for (int i = 0; i < row; i++)
			Emulator.press(-2);
		Emulator.press(-5);
	}

	/** The rows of "Параметры дисплея" and "Другое" (the sound page is listed only with an equalizer). */
	static int display() {
		// With an equalizer, the sound page adds a row: display is row 4 and "Другое" row 5.
		// Without one, they are rows 3 and 4.
		return AppState.equalizerSupported ? 4 : 3;
	}

	/** The next start of the player: its logo and staged loading (state 1) up to the player. */
	static void restart() throws Exception {
		// Step 0 makes the splash run its loading from the beginning.
		game.splashScreen.step = 0;
		game.setScreen(1);
		assertTrue(Emulator.waitFor(() -> game.screenState == 3, 100));
	}

	@Test
	public void alarmClockTakesOnlyALaterTimeAndIsKeptForTheNextStart() throws Exception {
		page(display() + 1); // "Другое"
		Emulator.press(-2, -5); // "Настройка будильника": 00:00
		// 00:00 is never later than the current time, so OK gives the refusal message.
		Emulator.press(-5);
		assertEquals("Будильник можно установить только на время больше, чем текущее", AppState.windowStack.peek().toString());
		Emulator.press(-6);
		// 50, 51, 53 and 57 are keys 2, 3, 5 and 9, with right between digits, giving 23:59. The
		// test needs to run before 23:59.
		Emulator.press(50, -4, 51, -4, 53, -4, 57, -5); // 23:59
		assertTrue(AppState.alarmOn);
		long at = AppState.alarmTime;
		assertTrue(at > System.currentTimeMillis());
		Emulator.press(-7, -7);
		// Cleared in memory, so only the saved alarm can restore them at restart.
		AppState.alarmOn = false;
		AppState.alarmHour = AppState.alarmMinute = 0;
		restart();
		assertTrue(AppState.alarmOn);
		assertEquals(at, AppState.alarmTime);
		assertEquals(23, AppState.alarmHour);
		assertEquals(59, AppState.alarmMinute);
	}

	@Test
	public void colourThemePageTintsTheBarsWithTheChosenColour() throws Exception {
		int colour = AppState.skinIndex;
		// A copy of the bar before the tint, to compare with afterwards.
		int[] bar = ThemeResources.bottomBarBg.getPixels().clone();
		page(display()); // "Параметры дисплея"
		Emulator.press(-5); // "Фон": the colours
		Emulator.press(-2, -5);
		// One step down in the colour list gives the next skin index.
		assertEquals(colour + 1, AppState.skinIndex);
		assertFalse(Arrays.equals(bar, ThemeResources.bottomBarBg.getPixels()));
		Emulator.press(-7, -7);
	}

	@Test
	public void nextStartResumesTheSongWhereItWasLeft() throws Exception {
		game.audio.setQueue("allmusic*", 0);
		game.audio.playAt(1);
		game.audio.seekTo(20000000L);
		RecordStorage.saveState(game.audio.getMediaTime()); // as the player does when it ends
		game.audio.releasePlayer();
		// Resuming needs both the saved position and autostart saved.
		AppState.autoStart = true; // "Автозапуск", saved as the settings screen does
		RecordStorage.savePlayerSettings();
		restart();
		assertTrue(Emulator.waitFor(() -> game.audio.isPlaying(), 20));
		assertEquals(1, game.audio.getCurrentIndex());
		assertTrue(game.audio.getMediaTime() >= 20000000L);
	}

	@Test
	public void filesPageStoresOnDriveCInThePhonesTonesFolder() throws Exception {
		AppState.platformType = 3; // an S60 phone, which names its tones folder
		// fileconn.dir.tones is the JSR-75 property naming the tones folder.
		System.setProperty("fileconn.dir.tones", "file:///c:/Tones/");
		// The order of the roots decides whether c:/ is reached by moving up (-1) or down (-2)
		// from e:/.
		int c = Arrays.asList(MediaUtils.listRoots()).indexOf("c:/"), e = Arrays.asList(MediaUtils.listRoots()).indexOf("e:/");
		page(2); // "Настройка сети/файлов"
		Emulator.press(-2, -2, -2, -2, -5); // the storage choice, on e:/
		Emulator.press(c < e ? -1 : -2, -5);
		assertEquals("c:/Tones/", AppState.rootPath);
		// Put back so later tests store on e:/.
		AppState.rootPath = "e:/";
		AppState.platformType = 1;
		Emulator.press(-7, -7);
	}

	@Test
	public void nextStartReachesThePlayerPastADateFileCutShort() throws Exception {
		Emulator.write(new java.io.File(Emulator.root("e:"), "DDong/data/music.db"), "时间".getBytes("UTF-8")); // its tag alone
		// restart() asserts the player is reached, so that assert is the whole check.
		restart();
	}

	@Test
	public void settingsPagesMoveAndAChangedSettingIsSavedAndReadBack() throws Exception {
		page(0); // "Воспроизведение"
		Emulator.press(-4); // the next page, "Настройки автопуска"
		boolean on = AppState.autoStart;
		Emulator.press(-5); // "Автозапуск"
		assertEquals(!on, AppState.autoStart);
		Emulator.press(-7, -7); // back to the first page, then out: saved
		assertEquals(3, game.screenState);
		// Reset in memory, so the assert passes only through the saved value.
		AppState.autoStart = on;
		RecordStorage.loadPlayerSettings();
		assertEquals(!on, AppState.autoStart);
	}

	@Test
	public void sleepTimerStopsThePlayerWhenItsTimeComes() throws Exception {
		game.audio.setQueue("allmusic*", 0);
		game.audio.playAt(0);
		page(display() + 1); // "Другое"
		Emulator.press(-5); // "Спящий режим": 00:15
		// Read before the keys; the second check below allows for a second boundary passing during
		// the presses.
		long now = MediaUtils.getSecondsOfDay();
		// Three lefts reach the first digit, then 0, 0, 0, 1 with right between them gives 00:01.
		Emulator.press(-3, -3, -3, 48, -4, 48, -4, 48, -4, 49, -5); // 00:01
		assertTrue(AppState.sleepOn);
		assertTrue(AppState.sleepTime == now + 60 || AppState.sleepTime == MediaUtils.getSecondsOfDay() + 60);
		Thread.sleep(300);
		assertTrue(game.audio.isPlaying());
		// The sleep time is moved back instead of waiting a minute.
		AppState.sleepTime -= 60; // a minute later
		assertTrue(Emulator.waitFor(() -> !game.audio.isPlaying(), 20));
	}

	@Test
	public void displayPageShowsTheTextSizeAndBoldIsKeptForTheNextStart() throws Exception {
		page(display()); // "Параметры дисплея", as a new install has it
		for (int i = 0; i < 6; i++)
			Emulator.press(-2); // "Отображение текста"
		Emulator.press(-5, -5, -6); // its list: "Жирный шрифт" ticked, taken
		assertEquals(Font.SIZE_MEDIUM, LyricsEngine.lyricFont.getSize()); // "Средний"
		StringBuffer drawn = new StringBuffer("|");
		// Only drawString records anything; the other calls do nothing, so painting needs no
		// device.
		game.settingsScreen.paint(new Graphics() { // records the text drawn
			public void drawString(String s, int x, int y, int anchor) {
				drawn.append(s).append('|');
			}
			public void drawImage(Image i, int x, int y, int anchor) { }
			public void drawRGB(int[] p, int o, int l, int x, int y, int w, int h, boolean a) { }
			public void drawRect(int x, int y, int w, int h) { }
			public void fillRect(int x, int y, int w, int h) { }
			public void setClip(int x, int y, int w, int h) { }
			public void setColor(int c) { }
			public void setFont(Font f) { }
		});
		// The bars on both sides require "Средний(Жирный)" to be drawn as one whole string.
		assertTrue(drawn.toString(), drawn.indexOf("|Средний(Жирный)|") >= 0);
		Emulator.press(-7, -7);
		// Cleared so that only the saved setting can bring it back.
		AppState.boldFont = false;
		restart();
		assertTrue(AppState.boldFont);
	}

	@Test
	public void customEqualizerBandsAreBackAfterTheNextStart() throws Exception {
		page(3); // "Настройка звука"
		Emulator.press(-5, -2, -2, -2, -2, -2, -2, -2, -5); // "Выбор настройки": "Настроить", the bands
		Emulator.press(-1, -1, -1); // a band raised
		int[] custom = AppState.equalizer.getLevels();
		Emulator.press(-7, -7, -7); // kept, back to the pages, out: saved
		// A preset replaces the custom bands in memory.
		AppState.equalizer.setPreset(0);
		game.customEqLevels = null; // as a new start finds them
		restart();
		assertArrayEquals(custom, AppState.equalizer.getLevels());
	}

	@Test
	public void sleepTimerOffBeforeItsTimeKeepsThePlayerPlaying() throws Exception {
		game.audio.setQueue("allmusic*", 0);
		game.audio.playAt(0);
		page(display() + 1); // "Другое"
		Emulator.press(-5, -5); // "Спящий режим": in 15 minutes
		assertTrue(AppState.sleepOn);
		Emulator.press(-5); // unticked
		AppState.sleepTime -= 15 * 60; // the time it was set to
		// Waits past the time the timer would have ended.
		Thread.sleep(1000);
		assertTrue(game.audio.isPlaying());
		Emulator.press(-7, -7);
	}

	@Test
	public void nextStartShowsTheLoadingCaptionsOnADarkLogo() throws Exception {
		String saved = DdongUrls.server;
		int apn = AppState.apnIndex;
		// The sample data is served only for this fetch. The address and APN index are put back
		// afterwards.
		DdongUrls.server = "http://127.0.0.1:" + server.KugouServer.start(new java.io.File("stubs/server/data"), 0).getAddress().getPort();
		AppState.apnIndex = 1;
		new DateSyncTask(game.splashScreen).run(); // the sample server's splash, as a start fetches it
		DdongUrls.server = saved;
		AppState.apnIndex = apn;
		assertTrue(SplashItem.isSplashValid());
		game.splashScreen.step = 0;
		game.setScreen(1); // the logo, then the loading steps' white captions on it
		assertTrue(Emulator.waitFor(() -> game.splashScreen.step > 0, 100));
		// A brightness under 0x80 (128 of 255) shows the dark logo is on screen.
		assertTrue(Emulator.brightness() < 0x80);
		assertTrue(Emulator.waitFor(() -> game.screenState == 3, 100));
	}
}
