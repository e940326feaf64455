/*
 * Starts the player application once the splash sequence started by its base class hands over,
 * then handles the MIDlet pause and destroy callbacks. initclone probes device capabilities into
 * AppState, builds the MainCanvas, passes the oem property and platform string to DdongUrls, and
 * picks layout, timing and partner settings from the platform; STARTAPP then shows that canvas.
 * Static fields hold the instance, its Display and canvas, and the playback flags shared between
 * pauseApp and STARTAPP.
 */
package kg;

import javax.microedition.lcdui.Display;

import teldetec.microedition.lcdui.MIDhack;

import unnamed.AppState;
import unnamed.DdongUrls;
import unnamed.MainCanvas;
import unnamed.MediaUtils;

public class KuGouPlayer extends MIDhack {
	public static KuGouPlayer instance;

	public static Display display;

	public static MainCanvas game;

	public static boolean wasPlaying;

	public static boolean paused;

	public static boolean startPaused;

	public void initclone() {

		try {
			instance = this;

			display = Display.getDisplay(this);

			AppState.fileConnectionSupported = MediaUtils.supportsFileConnection();
			AppState.equalizerSupported = MediaUtils.hasEqualizerControl();
			AppState.encodingSupported = MediaUtils.isEncodingSupported("GB2312");
			AppState.rootWritable = MediaUtils.canOpenRoot();

			// The canvas is built before the platform checks because the fallback branch below
			// reads game.screenWidth.
			game = new MainCanvas();

			String oem = "wappush";
			try {
				oem = getAppProperty("oem");
			} catch (Exception e) {
			}
			// getAppProperty gives null for an attribute that is not defined, so both a thrown
			// exception and a null fall back to the same id.
			if (oem == null)
				oem = "wappush";
			DdongUrls.setOemId(oem);

			String platform = null;
			try {
				platform = System.getProperty("microedition.platform");
			} catch (Exception e) {
			}
			if (platform == null)
				platform = "";

			DdongUrls.setModel(platform);

			// The S60 and S40 branches below override this choice either way, so it only decides
			// the layout on other platforms.
			if (MediaUtils.isKnownDevice(platform)) {
				AppState.simpleLayout = false;
			} else {
				AppState.simpleLayout = true;
			}

			// Matching ignores case and s60 is tested first; a string with neither falls through
			// to width-based settings, e.g. a 176-wide screen takes os 19 and SE_176X220.
			if (platform.toLowerCase().indexOf("s60") != -1) {
				// S60
				AppState.platformType = 3;
				AppState.frameRate = 8;
				AppState.keyRepeatDelay = 2;
				AppState.slideSteps = 4;
				AppState.simpleLayout = false;
				DdongUrls.setPartnerId("S40_240X320");
			} else if (platform.toLowerCase().indexOf("s40") != -1) {
				// S40
				AppState.platformType = 2;
				AppState.frameRate = 8;
				AppState.keyRepeatDelay = 2;
				AppState.slideSteps = 4;
				DdongUrls.os = 12;
				DdongUrls.setPartnerId("S40_240X320");
				AppState.simpleLayout = true;
			} else {
				// other platforms
				if (game.screenWidth < 180) {
					DdongUrls.os = 19;
					DdongUrls.setPartnerId("SE_176X220");
				} else {
					DdongUrls.os = 18;
					DdongUrls.setPartnerId("SE_240X320");
				}
				AppState.platformType = 1;
				AppState.frameRate = 15;
				AppState.keyRepeatDelay = 5;
				AppState.slideSteps = 4;
			}
			if(!AppState.equalizerSupported)
			{
				//屏蔽均衡器
				AppState.playerMenu[1]=46;
			}
			game.initScreens();

		} catch (Throwable t) {
			t.printStackTrace();
			// Only the message is kept in the rethrown exception, so the original type survives
			// only in the printed trace.
			throw new RuntimeException(t.getMessage());
		}
	}

	protected void destroyApp(boolean unconditional) {
		// Resources are released only once initclone has built the canvas; notifyDestroyed is
		// called either way.
		if (game != null) {
			AppState.singerLoader.release();
			AppState.updateChecker.cancel();
			AppState.scheduler.cancel();
			game.audio.releasePlayer();
			game.audio.saveBuffered();
		}

		notifyDestroyed();
	}

	protected void pauseApp() {
		// Records playback state so STARTAPP resumes only what was playing before the pause.
		wasPlaying = game.audio.isPlaying();
		game.audio.pause();
		paused = true;
	}

	protected void STARTAPP() {
		if (wasPlaying)
			game.audio.resume();
		AppState.started = true;
		AppState.appReady = true;

		display.setCurrent(game);
		paused = false;
	}

	public final void exit() {
		destroyApp(true);
	}
}
