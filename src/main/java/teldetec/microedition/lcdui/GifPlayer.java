package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Shows a splash sequence before the application starts: one thread loops /music_dv.mp3 for
 * musicTime milliseconds while a second shows /image_dv.gif for gifTime milliseconds. When the
 * picture time is up it calls initclone and STARTAPP on the MIDlet held in MIDhack.m, and
 * hideNotify frees the picture once the display moves away.
 */
public class GifPlayer extends Canvas implements Runnable {

	private final long musicTime;
	private final long gifTime;
	private final int backgroundColor;
	private final int musicVolume;
	private Image fallbackImage;
	/**
	 * Chooses the branch run takes: false for the first thread, which starts the music, then true
	 * for the thread that one starts.
	 */
	private boolean gifMode = false;
	private Player animationPlayer;
	private boolean gifShown;

	protected void hideNotify() {
		// gifShown is set before the handover to the application, so the hide caused by that
		// switch releases the animation and the fallback image.
		if (this.gifShown) {
			this.fallbackImage = null;
			try {
				if (this.animationPlayer != null) {
					this.animationPlayer.close();
					this.animationPlayer = null;
				}
			} catch (Throwable th) {
			}
			System.gc();
		}
	}

	public GifPlayer(int gifTime, int backgroundColor, int musicTime,
			int musicVolume) {
		super.setFullScreenMode(true);

		this.musicTime = musicTime;
		this.gifTime = gifTime;
		this.backgroundColor = backgroundColor;
		this.musicVolume = musicVolume;
		this.gifShown = false;

		new Thread(this).start();
	}

	protected void paint(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, super.getWidth(), super.getHeight());
		if (this.fallbackImage != null) {
			g.drawImage(this.fallbackImage, (super.getWidth() - this.fallbackImage
					.getWidth()) >> 1, (super.getHeight() - this.fallbackImage
					.getHeight()) >> 1, 20);
		}
	}

	public void run() {
		if (this.gifMode) {

			MIDhack.d.setCurrent(this);
			try {
				// Loop count -1 repeats the animation until the player is closed; the video is
				// drawn directly on this canvas and centred once its size is known after start.
				this.animationPlayer = Manager.createPlayer(getClass()
						.getResourceAsStream("/image_dv.gif"), "image/gif");
				this.animationPlayer.realize();
				this.animationPlayer.setLoopCount(-1);
				VideoControl v = (VideoControl) this.animationPlayer
						.getControl("VideoControl");
				v.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
				repaint();
				this.animationPlayer.start();

				v.setDisplayLocation((super.getWidth() - v.getDisplayWidth()) >> 1,
						(super.getHeight() - v.getDisplayHeight()) >> 1);
				v.setVisible(true);
			} catch (Throwable th) {
				try {
					// If the animated player cannot be made, the same resource is shown as a still
					// image centred by paint.
					this.fallbackImage = Image.createImage("/image_dv.gif");
					repaint();
				} catch (Throwable th2) {
				}
			}
			try {
				Thread.sleep(this.gifTime);
			} catch (Throwable th) {
			}
			this.gifShown = true;

			// Failures while starting the application are swallowed here, including the
			// RuntimeException that KuGouPlayer.initclone throws.
			try {
				MIDhack.m.initclone();
				MIDhack.m.STARTAPP();
			} catch (Throwable th) {
			}
		} else {
			Player player = null;
			try {
				player = Manager.createPlayer(getClass().getResourceAsStream(
						"/music_dv.mp3"), "audio/mp3");
				player.realize();
				player.setLoopCount(-1);

				VolumeControl c = (VolumeControl) player
						.getControl("VolumeControl");
				if (c != null)
					c.setLevel(this.musicVolume);
				player.start();
			} catch (Throwable th) {
			}

			// The picture thread starts right after the music, so both run at once; this thread
			// then only waits before closing the player.
			this.gifMode = true;
			new Thread(this).start();

			try {
				Thread.sleep(this.musicTime);
			} catch (Throwable th) {
			}
			try {
				if (player != null) {
					player.close();
				}
			} catch (Throwable th) {
			}
		}
	}
}
