package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starting the player on a phone that names no platform, then leaving it from its menu: the confirmation, then the
 * settings saved, the song heard online kept and the MIDlet ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the start comes first
public class ExitTest {

	@Test
	public void aPhoneThatNamesNoPlatformStartsThePlayer() throws Exception {
		// The property is cleared even when the wait ends without MIDhack.m, so the boot below
		// runs without a platform name.
		new Thread() { // the emulator's platform property is gone before the intro ends and the player reads it
			public void run() {
				try {
					Emulator.waitFor(() -> teldetec.microedition.lcdui.MIDhack.m != null, 600);
				} catch (Exception e) {
				}
				System.clearProperty("microedition.platform");
			}
		}.start();
		Emulator.boot();
	}

	@Test
	public void exitEntryConfirmedSavesTheSettingsAndEndsTheMidlet() throws Exception {
		MainCanvas game = Emulator.boot();
		// Volume 30 is set in the state and in the player. It is reset to 0 below, so seeing 30
		// again proves the save.
		game.audio.setVolume(AppState.volume = 30);
		File data = Files.createTempDirectory("kgdata").toFile();
		Files.copy(new File(Emulator.root("e:"), "music/two.mp3").toPath(), new File(data, "heard.mp3").toPath());
		AppState.apnIndex = 1;
		// Port 0 lets the server pick a free port, which is then read back.
		game.audio.playStream("http://127.0.0.1:" + server.KugouServer.start(data, 0).getAddress().getPort() + "/files/heard.mp3", "Heard", "mp3");
		assertTrue(Emulator.waitFor(() -> !game.audio.streaming, 50)); // heard to its end
		java.util.List<String> opened = new java.util.Vector<String>();
		org.microemu.app.ui.Message.addListener((level, title, text, t) -> opened.add(text));
		PlayerJobsTest.menu(56);
		assertEquals(AppState.promptTable[12][1], AppState.windowStack.peek().toString());
		Emulator.press(-6); // "Да"
		assertFalse(AppState.running);
		assertTrue(opened.isEmpty()); // no exit ad was given: nothing for the phone to open
		// From here, only a reload from the record store can bring 30 back.
		AppState.volume = 0;
		assertTrue(Emulator.waitFor(() -> { // the game loop ends by saving the settings
			RecordStorage.loadPlayerSettings();
			return AppState.volume == 30;
		}, 50));
		// The kept file is named after the title given to playStream.
		assertTrue(Emulator.waitFor(() -> new File(Emulator.root("e:"), AppState.downloadDir + "Heard.mp3").exists(), 50));
	}
}
