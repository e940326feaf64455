/*
 * Shows the downloaded splash logo centred on a white screen. loadLogo reads it only when
 * SplashItem.isSplashValid() and restarts the frame count. tick switches to screen 3 once the
 * count passes 30, or at once when no logo was loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kg.KuGouPlayer;

// 状态 12：显示下载的开屏图片，片刻后回到播放界面
public final class SplashScreenPlayer {
	private Image logo;
	private int frameCounter;

	public SplashScreenPlayer(PlaylistManager controller) {
	}

	public final void loadLogo() {
		if (SplashItem.isSplashValid())
			logo = SplashItem.loadImage(AppState.rootPath + "DDong/splash/splash_logo.jpg");
		frameCounter = 0;
	}

	public final void releaseLogo() {
		logo = null;
		System.gc();
	}

	public final void tick() {
		if (frameCounter++ > 30 || logo == null)
			KuGouPlayer.game.setScreen(3);
	}

	public final void paint(Graphics g) {
		g.setColor(16777215);
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
		if (logo != null)
			g.drawImage(logo, AppState.screenWidth >> 1, AppState.screenHeight >> 1, 3);
	}
}
