/*
 * Handles keys and drawing for the playback screen. queueKey records a press that update acts on
 * once. If the key is not released, it turns into a repeat of menu up or down after
 * AppState.keyRepeatDelay updates. While AppState.mainMenu is open, keys steer it and its choices
 * come back through onEntry; otherwise -6 opens it and -5 toggles play. paintContent shows the
 * seek position in place of media time while seeking.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 播放界面（状态 3）：进度、时间、控制条或频谱、快进快退位置；标题和"i/n 扩展名"由 MainCanvas 画
public final class PlayScreen implements ItemCallback {
	private PlaylistManager controller;
	// 空闲时隐藏控制条，只显示频谱
	boolean idle;
	/**
	 * Key queued by queueKey, acted on once by the next update and then cleared.
	 */
	private int command;
	/**
	 * The same key, waiting to become heldKey once holdCounter passes AppState.keyRepeatDelay.
	 */
	private int pendingCommand;
	private int heldKey;
	private int holdCounter;

	public PlayScreen(PlaylistManager controller) {
		this.controller = controller;
	}

	public final void onShow() {
		AppState.mainMenu.setListener(this);
		// Rebuilds the shared menu from AppState.playerMenu with font index popMenuValues[0],
		// which also returns it to its top level.
		AppState.mainMenu.show(AppState.playerMenu, ThemeResources.popMenuValues[0]);
		resetState();
	}

	public final void onHide() {
		AppState.mainMenu.setVisible(false);
		resetState();
	}

	public final void setIdle(boolean idle) {
		this.idle = idle;
		AppState.repaintNeeded = true;
	}

	// 每帧：播放/暂停按下后的高亮持续若干帧
	public final void tick() {
		// The counter is compared before it is incremented, so counting from 0 the highlight
		// clears on the seventh call.
		if (AppState.playToggled && AppState.toggleTicks++ > 5) {
			AppState.playToggled = false;
			AppState.repaintNeeded = true;
		}
	}

	public final void update() {
		if (command != 0) {
			int key = command;
			if (AppState.mainMenu.isOpen()) {
				if (key == -1) {
					AppState.mainMenu.moveUp();
				} else if (key == -2) {
					AppState.mainMenu.moveDown();
				} else if (key == -4 && AppState.mainMenu.getCurrent().getCount() > 0) {
					AppState.mainMenu.openSubmenu();
				} else if (key == -3) {
					AppState.mainMenu.back();
				} else if (key == -5 || key == -6) {
					PopupMenuEntry entry = AppState.mainMenu.getCurrent();
					// openSubmenu always sends "into". The mark is toggled only when no submenu
					// opened and the entry is checkable.
					if (!AppState.mainMenu.openSubmenu() && entry.isCheckable())
						AppState.mainMenu.activate();
				}
			} else if (key == -6) {
				AppState.mainMenu.setVisible(true);
			} else if (key == -5) {
				controller.togglePlay();
			}
			command = 0;
		}
		// With keyRepeatDelay 3, the key turns held on the fifth update, because 0 to 3 fail the
		// test and 4 passes.
		if (pendingCommand != 0 && holdCounter++ > AppState.keyRepeatDelay) {
			heldKey = pendingCommand;
			pendingCommand = 0;
		}
		if (heldKey != 0 && AppState.mainMenu.isOpen()) {
			if (heldKey == -1)
				AppState.mainMenu.moveUp();
			else if (heldKey == -2)
				AppState.mainMenu.moveDown();
		}
	}

	/**
	 * A press both acts at once and starts the hold countdown; zeroing heldKey stops the repeat of
	 * any earlier key.
	 */
	protected final void queueKey(int key) {
		command = key;
		pendingCommand = key;
		holdCounter = 0;
		heldKey = 0;
	}

	protected final void onKeyReleased() {
		resetState();
	}

	private void resetState() {
		command = 0;
		pendingCommand = 0;
		heldKey = 0;
		holdCounter = 0;
	}

	public final void onEntry(String action, PopupMenuEntry entry) {
		// Clearing the keys first keeps a held key from repeating after the chosen action; actions
		// other than these two are ignored.
		resetState();
		if (action.equals("toggle mark")) {
			ScrollList.toggleCheck(entry);
		} else if (action.equals("into")) {
			ScrollList.handleAction(entry.getId(), controller);
			ScrollList.handleMenuCommand(entry, controller);
		}
	}

	// 背景：歌手图片、背景图或默认背景
	public final void paint(Graphics g, boolean sliding) {
		if (AppState.singerLoader.getImage() != null)
			g.drawImage(AppState.singerLoader.getImage(), 0, 0, 20);
		else if (ThemeResources.background != null)
			g.drawImage(ThemeResources.background, 0, 0, 20);
		else if (ThemeResources.defaultBackground != null)
			g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);
		if (ThemeResources.playBarBg != null)
			MediaUtils.drawImage(ThemeResources.playBarBg, ThemeResources.playBarBgValues[0], ThemeResources.playBarBgValues[1], g);
	}

	public final void paintContent(Graphics g, boolean sliding) {
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		if (idle || sliding) {
			if (AppState.animEnabled)
				AppState.spectrum.paint(g, ThemeResources.playBarBgValues[1] / 2, ThemeResources.playBarBgValues[1]);
		} else {
			Image play = ThemeResources.playControlIcons[controller.isPlaying() ? 2 : 3];
			g.drawImage(ThemeResources.playControlIcons[0], ThemeResources.playBarIconValues[0], ThemeResources.playBarIconValues[1], 20);
			g.drawImage(ThemeResources.playControlIcons[1], ThemeResources.playBarIconValues[2], ThemeResources.playBarIconValues[3], 20);
			g.drawImage(play, ThemeResources.playBarIconValues[4], ThemeResources.playBarIconValues[5], 20);
			if (AppState.playToggled)
				g.drawImage(ThemeResources.playControlIcons[4], ThemeResources.playBarIconValues[4] + play.getWidth() / 2,
						ThemeResources.playBarIconValues[5] + play.getHeight() / 2, 3);
		}
		// 快进快退时显示待定位置
		long duration = controller.getDuration();
		long position = AppState.seekActive ? AppState.seekPosition : controller.getMediaTime();
		Image track = ThemeResources.progressIcons[0];
		// Shift binds looser than minus, so this is half of screenWidth minus the track width,
		// which centres the bar.
		int x = AppState.screenWidth - track.getWidth() >> 1;
		int y = ThemeResources.playBarTimePlayValues[1];
		// Position is clamped to duration and a zero duration gives 0. For example, a 200 px track
		// at position 30000 of 120000 gives 50 px filled.
		int filled = duration > 0L ? (int) (track.getWidth() * Math.min(position, duration) / duration) : 0;
		g.drawImage(track, x, y, 20);
		g.clipRect(x, y, filled, track.getHeight());
		g.drawImage(ThemeResources.progressIcons[1], x, y, 20);
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.drawImage(ThemeResources.progressIcons[2], x + filled, y + track.getHeight() / 2, 3);
		// Volume 0..100 picks an icon: with 5 icons, volume 60 gives 60*4/100 = 2, and 100 gives
		// the last icon.
		g.drawImage(ThemeResources.volumeIcons[AppState.volume * (ThemeResources.volumeIcons.length - 1) / 100],
				ThemeResources.playBarVolumeValues[0], ThemeResources.playBarVolumeValues[1], 20);
		g.setFont(ThemeResources.fontTable[26]);
		g.setColor(AppState.seekActive ? 0xf5af14 : 0xffffff);
		g.drawString(MediaUtils.formatTime(position, 0), ThemeResources.playBarTimePlayValues[0], y, 20);
		g.setColor(0xffffff);
		g.drawString(MediaUtils.formatTime(duration, 1), ThemeResources.playBarTimeLeftValues[0], ThemeResources.playBarTimeLeftValues[1], 20);
	}
}
