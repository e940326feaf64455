package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** Saved LRC lyrics found, parsed and followed with an offset; equalizer presets and custom bands. */
public class LyricsEqualizerTest {

	/** Records the line drawn in the current-line colour. */
	static class Screen extends Graphics {
		int color;
		String current;

		public void setColor(int c) {
			color = c;
		}

		public void drawString(String s, int x, int y, int anchor) {
			// Only text drawn in the highlight colour is kept; that colour is the last argument of
			// draw.
			if (color == 0xff0000)
				current = s;
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		Emulator.boot();
	}

	@Test
	public void findsParsesAndFollowsSavedLyricsWithAnOffset() throws Exception {
		// One line carries two time tags, and the lines are out of time order. At 6.5 s the
		// current line is "two", and at 8.2 s it is "chorus".
		Emulator.write(new File(Emulator.root("e:"), "music/three.lrc"),
				"[ti:Three]\n[00:01.00]one\n[00:04.00][00:08.00]chorus\n[00:06.00]two\n".getBytes("UTF-8"));
		AppState.encodePaths = true;
		LyricsEngine lyrics = new LyricsEngine();
		lyrics.load(Emulator.song(kg.KuGouPlayer.game.audio, "e:/music/three.mp3"), 63000000L, 1, 1);
		assertTrue(lyrics.hasLyrics());
		assertTrue(lyrics.isReady());

		Screen g = new Screen();
		lyrics.syncTime(6500000L);
		lyrics.draw(0, 0, 200, 100, 20, g, 0xffffff, 0xff0000);
		assertEquals("two", g.current);
		lyrics.syncTime(8200000L);
		lyrics.draw(0, 0, 200, 100, 20, g, 0xffffff, 0xff0000);
		assertEquals("chorus", g.current);

		// With the offset 500 lower, the same 8.2 s shows "two" again, as if the time were still
		// before the 8 s tag.
		lyrics.setOffset(lyrics.getOffset() - 500L);
		lyrics.syncTime(8200000L);
		lyrics.draw(0, 0, 200, 100, 20, g, 0xffffff, 0xff0000);
		assertEquals("two", g.current);

		lyrics.setActive(false);
		assertFalse(lyrics.hasLyrics());
	}

	@Test
	public void timeTagsKeepTheirHundredthsAndEachFileItsOwnOffset() throws Exception {
		File dir = Emulator.root("e:/lyrics");
		Emulator.write(new File(dir, "early.lrc"), "[offset:500]\n[00:01.00]early\n".getBytes("UTF-8"));
		Emulator.write(new File(dir, "plain.lrc"), "[00:01.00]one\n[00:02.50]half\n[00:04]four\n".getBytes("UTF-8"));
		AppState.encodePaths = true;
		LyricsEngine lyrics = new LyricsEngine();
		lyrics.load(new MusicFile("e:/lyrics/early.mp3"), 10000000L, 1, 1);
		// Loaded right after a file with [offset:500], which must not carry over. If it did, or if
		// hundredths were dropped, 2.3 s would already show "half".
		lyrics.load(new MusicFile("e:/lyrics/plain.mp3"), 10000000L, 1, 1);
		Screen g = new Screen();
		lyrics.syncTime(2300000L); // [00:02.50] is two and a half seconds, with no offset of the file before
		lyrics.draw(0, 0, 200, 100, 20, g, 0xffffff, 0xff0000);
		assertEquals("one", g.current);
		lyrics.syncTime(4300000L); // [00:04] has no hundredths of its own
		lyrics.draw(0, 0, 200, 100, 20, g, 0xffffff, 0xff0000);
		assertEquals("four", g.current);
	}

	@Test
	public void appliesAPresetAndKeepsCustomBands() throws Exception {
		Equalizer eq = new Equalizer();
		eq.setSize(240, 320);
		eq.layoutBands();
		eq.setPreset(3);
		assertArrayEquals(new int[] { 20, 70, 60, 80, 30 }, eq.getLevels());
		eq.handleKey(-1); // raise the first band
		int[] custom = eq.getLevels();
		// The 20 of preset 3, raised by one step.
		assertEquals(21, custom[0]);

		// The custom bands must come back unchanged after a store and reload.
		RecordStorage.setCustomEq(custom);
		Equalizer again = new Equalizer();
		again.setSize(240, 320);
		again.layoutBands();
		again.setLevels(RecordStorage.getCustomEq());
		assertArrayEquals(custom, again.getLevels());
	}

	@Test
	public void playerMenuPresetsMatchTheSettingsNamesAndCustomOpensTheBands() throws Exception {
		kg.KuGouPlayer.game.setScreen(3);
		PlayerJobsTest.menu(103, 107); // "Режимы", "Эквалайзер"
		for (int n = 0; n < 8 && !AppState.mainMenu.getCurrent().getName().equals("Рок"); n++)
			Emulator.press(-2);
		Emulator.press(-5);
		assertArrayEquals(new int[] { 70, 80, 60, 20, 80 }, AppState.equalizer.getLevels()); // settings' "Рок"
		PlayerJobsTest.menu(103, 107, 119); // "Пользовательский": the bands on the player, none saved yet
		// Reset to 0 first, so the 7 read back can only come from the stored settings.
		AppState.eqPreset = 0;
		RecordStorage.loadPlayerSettings();
		assertEquals(7, AppState.eqPreset); // the custom bands are what the next start applies
		Emulator.press(-4, -2); // the next band lowered
		// The bands start flat at 50; one step down on the second band gives 49.
		assertArrayEquals(new int[] { 50, 49, 50, 50, 50 }, AppState.equalizer.getLevels());
		PlayerJobsTest.menu(79); // its menu: "Бас"
		assertArrayEquals(new int[] { 100, 50, 50, 50, 80 }, AppState.equalizer.getLevels());
		Emulator.press(-7, -6); // out of the bands: the player's menu again
		assertEquals(31, AppState.mainMenu.getCurrent().getId());
		Emulator.press(-7);
	}
}
