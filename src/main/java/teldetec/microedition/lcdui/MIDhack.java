/*
 * MIDlet base that starts the splash screen from its constructor and leaves real startup to
 * subclasses: startApp does nothing, and GifPlayer calls initclone and STARTAPP through the static
 * m.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MIDhack extends MIDlet {

	public static MIDhack m;
	public static Display d;

	public MIDhack()

	{
		m = this;

		d = Display.getDisplay(this);
		new GifPlayer(getIntProperty("giftime", 10),
				getIntProperty("gifcolor", 16),
				getIntProperty("mp3time", 10), getIntProperty("mp3level", 10));
	}

	protected void startApp() {

	}

	/**
	 * The second argument is a radix; any failure, including a missing property, returns 3000,
	 * e.g. gifcolor "FF0000" parses in base 16 to 16711680.
	 */
	private final int getIntProperty(String id, int radix) {
		try {
			return Integer.parseInt(this.getAppProperty(id), radix);
		} catch (Throwable th) {
			return 3000;
		}
	}

	protected abstract void STARTAPP();

	protected abstract void initclone();
}
