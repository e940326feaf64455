package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Leaving the player from its menu: the confirmation, then the settings saved and the MIDlet ended. */
public class ExitTest {

	@Test
	public void exitEntryConfirmedSavesTheSettingsAndEndsTheMidlet() throws Exception {
		MainCanvas game = Emulator.boot();
		game.audio.setVolume(AppState.volume = 30);
		java.util.List<String> opened = new java.util.Vector<String>();
		org.microemu.app.ui.Message.addListener((level, title, text, t) -> opened.add(text));
		PlayerJobsTest.menu(56);
		assertEquals(AppState.promptTable[12][1], AppState.windowStack.peek().toString());
		Emulator.press(-6); // "Да"
		assertFalse(AppState.running);
		assertTrue(opened.isEmpty()); // no exit ad was given: nothing for the phone to open
		AppState.volume = 0;
		assertTrue(Emulator.waitFor(() -> { // the game loop ends by saving the settings
			RecordStorage.loadPlayerSettings();
			return AppState.volume == 30;
		}, 50));
	}
}
