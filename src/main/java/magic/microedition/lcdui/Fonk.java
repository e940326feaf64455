/*
 * Maps the three MIDP font sizes to configured sizes and always uses the configured face and
 * style, ignoring the face and style passed in. Loading this class runs kMagic's static setup,
 * which fills these fields from its settings file.
 */
package magic.microedition.lcdui;

import javax.microedition.lcdui.Font;

public class Fonk {
	public static int FontFace = 0;
	public static int FontStyle = 0;
	public static int smallTo = 8;
	public static int midTo = 0;
	public static int largeTo = 16;

	static {
		try {
			kMagic.init();
		} catch (Throwable t) {

		}
	}

	public static Font getFont(int face, int style, int size) {
		switch (size) {
		case 0:
			size = midTo;
			break;
		case 8:
			size = smallTo;
			break;
		case 16:
			size = largeTo;
			break;
		}
		return Font.getFont(FontFace, FontStyle, size);
	}

	public static Font getFont(int size) {
		return Font.getFont(size);
	}

	public static Font getDefaultFont() {
		return Font.getDefaultFont();
	}
}
