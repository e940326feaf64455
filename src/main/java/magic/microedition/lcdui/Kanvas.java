/*
 * Routes each Canvas key event through convert and hands the result to the subclass's keyPressee,
 * keyReleasee or keyRepeatee. The static fields are shared by every instance and are set up once,
 * when the class loads.
 */
package magic.microedition.lcdui;

import javax.microedition.lcdui.Canvas;

// Canvas whose key codes pass through the /kavaMagic.ini mapping (kMagic) before Chensj rotates them
public abstract class Kanvas extends Canvas {
	public static boolean FullScreen = false;
	public static boolean autoScreenSize = false;
	public static boolean noKeyCodeConv = false;
	public static int screenW;
	public static int screenH;
	public static int[] codes = new int[0];
	public static int[] mapfrom = new int[0];
	public static int[] mapto = new int[0];

	static {
		// Any Throwable from kMagic.init is swallowed, so loading the class never fails here.
		try {
			kMagic.init();
		} catch (Throwable t) {

		}
	}

	private final int convert(int keyCode) {
		if (noKeyCodeConv)
			return keyCode;
		// The first match wins, and mapto is read at the same index, so mapto must be at least as
		// long as mapfrom.
		for (int i = 0; i < mapfrom.length; i++) {
			if (mapfrom[i] == keyCode)
				return mapto[i];
		}
		return keyCode;
	}

	protected void keyPressed(int keyCode) {
		keyPressee(convert(keyCode));
	}

	protected void keyReleased(int keyCode) {
		keyReleasee(convert(keyCode));
	}

	protected void keyRepeated(int keyCode) {
		keyRepeatee(convert(keyCode));
	}

	public abstract void keyPressee(int keyCode);

	public abstract void keyReleasee(int keyCode);

	public abstract void keyRepeatee(int keyCode);
}
