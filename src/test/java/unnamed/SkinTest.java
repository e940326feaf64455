/*
 * Checks what ThemeResources loads from test resources: the layout values parsed from a named skin
 * config and the language tables copied into AppState. It also checks a GB2312 round trip through
 * the program's own encoder and decoder, with the JDK's GB2312 charset as the reference.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class SkinTest {

	@BeforeClass
	public static void device() {
		// ThemeResources builds its font table on first use: that needs MicroEmulator's device.
		org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void skinLayoutIsReadFromKugouSkn() {
		ThemeResources.loadSkinConfig("big");
		assertEquals(90, ThemeResources.messageBoxValues[4]);
		assertEquals(0xFFFFFF, ThemeResources.messageBoxValues[1]); // six digits or more: hex
		assertEquals(150, ThemeResources.maskValues[1]); // fewer: decimal
		assertEquals(10, ThemeResources.volumeLayout[0]);
	}

	/**
	 * A value that cannot be read as a number makes loadSkinConfig throw NumberFormatException out
	 * of the parse instead of skipping that value.
	 */
	@Test(expected = NumberFormatException.class)
	public void malformedSkinValueStopsTheParse() {
		ThemeResources.loadSkinConfig("badskin");
	}

	@Test
	public void languageTablesLoad() {
		ThemeResources.loadLanguage();
		assertEquals(68, AppState.labels.length);
		assertEquals("Ок", AppState.labels[17]);
		assertEquals(AppState.labels[60], AppState.basicTitle);
		assertArrayEquals(new String[] { "Выход", "Выйти из программы?", "Да", "Нет" }, AppState.promptTable[12]);
		// The last entry of prompt table 14 is found by taking its length minus one as the index.
		assertEquals("http://localhost/", AppState.promptTable[14][AppState.promptTable[14].length - 1]);
		assertEquals("Создать плейлист", AppState.menuTexts[102]);
	}

	@Test
	public void gb2312RoundTripThroughTheTables() throws Exception {
		String text = "酷狗音乐：中文歌词《月亮代表我的心》";
		// The encoder is built from the /gb2312.dat resource. Its bytes must equal the JDK's
		// GB2312 encoding, and decoding them must give back the original text.
		byte[] gb = new Gb2312Encoder("/gb2312.dat").toBytes(text);
		assertArrayEquals(text.getBytes("GB2312"), gb);
		assertEquals(text, new GbToUtf8Decoder().decode(gb));
	}
}
