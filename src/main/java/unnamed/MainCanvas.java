package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import teldetec.microedition.lcdui.Chensj;
import teldetec.microedition.lcdui.MIDhack;

import kg.KuGouPlayer;

public final class MainCanvas extends Chensj implements PanelListener, DownloadListener, Runnable, PlayerListener
{
	private KuGouPlayer midlet;
	private Thread thread = null;

	public boolean lyricsMode;

	private Graphics screenGraphics;
	private Image offscreenImage;
	public Graphics offscreenGraphics;

	public PlaylistManager audio;

	private SplashScreenPlayer splashScreenPlayer;
	public SplashScreen menuScreen;

	private PlayerPanel listScreen;
	private PlayScreen playScreen;
	public PlaylistScreen2 settingsScreen;
	public AppState2 nowPlayingScreen;
	private HelpMenuScreen browseScreen;

	private Form currentForm;

	private boolean sliding;
	private boolean slideLeft;
	private int slideX;
	private int slideY;

	private int pendingKey;
	private int keyDown;
	private int heldKey;
	private int releasedKey;
	private int keyAction;
	private int keyHoldTicks;

	private boolean endOfMediaPending = false;
	private boolean keyJustPressed = false;
	private boolean lightFading = false;
	private long lightStartTime = 0L;
	public int[] savedSelection;

	boolean keyHandled = false;
	boolean helperStarted = false;

	private boolean paused = false;
	private int scrollDelay = 20;
	private int scrollStep = 1;
	private boolean scrollForward;
	private int scrollTick;
	private int scrollOffset;
	private int scrollPixelY;
	private int scrollIndex;
	private int scrollPause;

	private String statusText;
	private String[] lines = null;
	private String subtitle = "";
	private String title = "";
	public int screenWidth;
	private int screenHeight;

	public int screenState;

	private boolean transitionPending;
	private int transitionDirection;

	private SongMenu equalizerScreen;

	public MainCanvas()
	{
		midlet = KuGouPlayer.instance;
		setFullScreenMode(true);
		screenWidth = this.getWidth();
		AppState.screenWidth = screenWidth;
		screenHeight = this.getHeight();
		AppState.screenHeight = screenHeight;
		if (screenWidth < 180) {
			AppState.skinDir = "mid";
			AppState.layoutIndex = 2;
		}
		offscreenImage = Image.createImage(screenWidth, screenHeight);
		offscreenGraphics = offscreenImage.getGraphics();
	}

	public final void initScreens()
	{
		audio = new PlaylistManager();
		audio.setPlayerListener(this);
		AppState.theme = new Theme();
		AppState.singerLoader = new SingerImageLoader();
		AppState.updateChecker = new UpdateChecker();
		AppState.downloadManager = new DownloadManager(3, 5, "ddongdownloadlist");
		AppState.downloadManager.setListener(this);
		AppState.downloadManager.loadState();
		if (AppState.downloadManager.getCount() > 0)
			AppState.hasDownloads = true;

		splashScreenPlayer = new SplashScreenPlayer(this.audio);
		menuScreen = new SplashScreen(this.audio);
		listScreen = new PlayerPanel(this.audio);
		playScreen = new PlayScreen(this.audio);
		settingsScreen = new PlaylistScreen2(this.audio);
		nowPlayingScreen = new AppState2(this.audio);
		browseScreen = new HelpMenuScreen(this.audio);
		equalizerScreen = new SongMenu(this.audio);

		AppState.playlistScreen = new PlaylistScreen();
		AppState.listScreen = new ListScreen();
		AppState.ringtoneOrder = new RingtoneOrder();

		if (AppState.hasEqualizer)
		{
			AppState.equalizer = new Equalizer();
			AppState.equalizer.setSize(screenWidth, screenHeight);
			AppState.equalizer.layoutBands();
		}

		AppState.spectrumBars = new SpectrumBars(screenWidth, screenHeight);
		AppState.windowStack = new WindowStack(this);
		AppState.mainMenu = new MenuTitle("Главное меню");
		AppState.loadingImages = new Image[2];
		AppState.loadingImages[0] = Drawing.loadImage(AppState.skinDir + "/loading_off");
		AppState.loadingImages[1] = Drawing.loadImage(AppState.skinDir + "/loading_on");
		Image tipsBg = Drawing.loadImage(AppState.skinDir + "/popupTips_bg");
		TextScroller.init(tipsBg, (screenWidth - tipsBg.getWidth()) / 2, 0);
		AppState.tipsText = new ScrollingText(
				AppState.layoutBounds[AppState.layoutIndex - 1][0],
				AppState.layoutBounds[AppState.layoutIndex - 1][1],
				AppState.layoutBounds[AppState.layoutIndex - 1][2],
				AppState.layoutBounds[AppState.layoutIndex - 1][3]);
		this.setScreen(1);

		AppState.seekMode = false;
		AppState.seekTicks = 0;
		thread = new Thread(this);
		thread.setPriority(10);
		thread.start();
	}

	public final void run()
	{
		AppState.running = true;
		while (AppState.running)
		{
			try
			{
				long startMillis = System.currentTimeMillis();

				if (AppState.sleepEnabled)
				{
					if (!AppState.sleepReached)
					{
						if (AppState.sleepEndTime <= MediaUtils.getSecondsOfDay())
							break;
					} else if (AppState.sleepEndTime > MediaUtils.getSecondsOfDay())
						AppState.sleepReached = false;
				}

				if (AppState.alarmArmed && screenState != 12 && screenState != 1)
					if (AppState.alarmTime > 0L && System.currentTimeMillis() > AppState.alarmTime)
					{
						AppState.alarmTime = 0L;
						AppState.alarmArmed = false;
						StateStore store = new StateStore("alarmClock");
						store.saveState(AppState.alarmArmed, AppState.alarmTime, AppState.alarmHour, AppState.alarmMinute);
						AppState.windowStack.push(new ScrollText("Помощь", "Время", "Ок", null, 26));
						if (audio.playing)
							audio.releasePlayer();
						if (screenState == 7)
							nowPlayingScreen.stopPlayback();
					}

				if (!KuGouPlayer.suspended)
				{
					// a released seek key applies the pending seek position
					if (keyAction != 0) {
						int key = keyAction;
						if (AppState.seekActive && (key == 52 || key == 54 || key == -13 || key == -14)) {
							if (!AppState.playing)
								audio.resume();
							audio.seekTo(AppState.seekPosition);
							if (!AppState.playing) {
								if (AppState.seekState == 2)
									audio.pause();
								else {
									audio.pause();
									audio.resume();
								}
							} else if (AppState.seekState == 1)
								audio.resume();
							AppState.seekPosition = -1L;
							AppState.seekActive = false;
							AppState.theme.reset();
							AppState.seekState = 0;
						}
						keyAction = 0;
					}

					if (keyDown != 0) {
						keyDown = 0;
					}

					if (pendingKey != 0) {
						if (keyHoldTicks++ > AppState.longPressTicks) {
							releasedKey = pendingKey;
							pendingKey = 0;
						}
					} else if (heldKey != 0) {
						// short press of 4/6 switches tracks
						int key = heldKey;
						if (!AppState.helpOpen && !AppState.popupOpen && !AppState.mainMenu.isOpen()) {
							if (key == 52 && screenState != 7 || key == -13) {
								if (!AppState.playPendingFlag) {
									audio.setPendingToCurrent();
									AppState.playPendingTicks = 0;
								}
								if (audio.getCurrentSong() == null) {
									audio.setQueue("allmusic*", 0);
								}
								AppState.pendingMode = 0;
								audio.playPending();
								AppState.playPendingFlag = true;
							} else if (key == 54 && screenState != 7 || key == -14) {
								if (audio.getCurrentSong() == null) {
									audio.setQueue("allmusic*", 0);
								}
								AppState.pendingMode = 1;
								audio.playNext();
								AppState.playPendingFlag = true;
							}
						}
						heldKey = 0;
					} else if (releasedKey != 0) {
						// long press: volume or seeking
						int key = releasedKey;
						if (!sliding && AppState.subMode == 0)
						{
							if (lyricsMode) {
								AppState.equalizer.handleKey(key);
							} else if (AppState.windowStack.hasItems()) {
								AppState.windowStack.handleKey(key);
							} else if (!AppState.mainMenu.isOpen()) {
								if (AppState.seekMode) {
									if (screenState == 4 ? key == 56 : (key == -2 || key == 56)) {
										AppState.volume = Math.max(0, AppState.volume - 10);
										audio.setVolume(AppState.volume);
										AppState.volumeAction = 1;
									} else if (screenState == 4 ? key == 50 : (key == -1 || key == 50)) {
										AppState.volume = Math.min(100, AppState.volume + 10);
										audio.setVolume(AppState.volume);
										AppState.volumeAction = 2;
									}
								} else if (key == 52 || key == -13) {
									if (AppState.seekState == 0) {
										AppState.seekState = 2;
										if (audio.isPlaying()) {
											AppState.seekState = 1;
											audio.pause();
										}
									}
									if (screenState == 3) {
										AppState.seekForward = true;
										AppState.framePainted = false;
									}
									if (!AppState.seekActive) {
										AppState.seekPosition = audio.getMediaTime();
										AppState.seekActive = true;
										if (screenState == 3)
											showSeekOverlay();
									}
									AppState.seekPosition -= 4000000L;
									if (AppState.seekPosition < 0L)
										AppState.seekPosition = 0L;
									AppState.positionMark = AppState.seekPosition;
									AppState.lastInputTime = System.currentTimeMillis();
								} else if (key == 54 || key == -14) {
									if (AppState.seekState == 0) {
										AppState.seekState = 2;
										if (audio.isPlaying()) {
											AppState.seekState = 1;
											audio.pause();
										}
									}
									if (screenState == 3) {
										AppState.seekBackward = true;
										AppState.framePainted = false;
									}
									if (!AppState.seekActive) {
										AppState.seekPosition = audio.getMediaTime();
										AppState.seekActive = true;
										if (screenState == 3)
											showSeekOverlay();
									}
									AppState.seekPosition += 4000000L;
									if (AppState.seekPosition > audio.getBufferedTime() - 1000L)
										AppState.seekPosition = audio.getBufferedTime() - 1000L;
									AppState.lastInputTime = System.currentTimeMillis();
								}
							}
						}
					}

					if (AppState.running)
					{
						if (screenState != 1 && screenState != 12) {
							audio.updateBuffer();

							if (AppState.openUrlPending)
							{
								AppState.openUrlPending = false;
								new ExitPrompt().openLink(AppState.urlToOpen);
							}

							if (AppState.platformPending)
							{
								AppState.platformPending = false;
								try
								{
									((MIDhack) KuGouPlayer.instance).
											platformRequest(AppState.platformUrl);
								} catch (Exception e)
								{
								}
							}

							if (AppState.pendingCount != 0 && AppState.idleTicks++ >= AppState.longPressTicks)
								AppState.pendingCount = 0;

							if (AppState.playPendingFlag && AppState.playPendingTicks++ > 3)
							{
								AppState.playPendingFlag = false;
								if (screenState == 3)
								{
									if (AppState.pendingMode == 0)
									{
										AppState.seekForward = true;
									} else
									{
										AppState.seekBackward = true;
									}

									showSeekOverlay();
									AppState.framePainted = false;
									this.repaint();
								}
								audio.stopPlayer();
								if (AppState.animEnabled)
									AppState.spectrumBars.resetHeights();
							}

							if (AppState.pendingStop)
							{
								if (audio.streaming)
									AppState.pendingStop = false;
								else if (AppState.pendingStopTicks++ > 3L)
								{
									try
									{
										audio.markCurrentPlayed();
									} catch (Exception e)
									{
										e.printStackTrace();
									}
									AppState.pendingStop = false;
								}
							}
							if (AppState.refreshNeeded)
							{
								if (AppState.theme.isReady())
								{
									AppState.refreshNeeded = false;
									boolean shouldShow = false;
									AppState.messageQueue = new Vector();
									if (!AppState.theme.isBusy() && AppState.messageA != "") {
										AppState.messageQueue.addElement(AppState.messageA);
										shouldShow = true;
									}
									if (!AppState.singerLoader.isLoaded() && AppState.messageB != "") {
										AppState.messageQueue.addElement(AppState.messageB);
										shouldShow = true;
									}
									if (shouldShow) {
										AppState.queueIndex = 0;
										AppState.queueTicks = 0;
									}
								}
							} else if (AppState.messageQueue != null && AppState.queueIndex < AppState.messageQueue.size()
									&& (AppState.queueIndex == 0 || AppState.queueTicks++ >= 30)) {
								TextScroller.enqueue((String) AppState.messageQueue.elementAt(AppState.queueIndex++));
								AppState.queueTicks = 0;
							}

							this.updateBacklight();

							if (AppState.animEnabled)
								AppState.spectrumBars.update();

							TextScroller.tick();

							if (AppState.noticePending)
								MediaUtils.checkNotice();

							if (AppState.seekMode) {
								AppState.repaintNeeded = true;
								if (AppState.seekTicks++ > 30) {
									if (audio.isPlaying())
										AppState.volume = audio.getVolume();
									AppState.seekTicks = 0;
									AppState.seekMode = false;
								}
							}

							if (!AppState.suspendIdle)
							{
								if (AppState.lastInputTime == 0L || System.currentTimeMillis() - AppState.lastInputTime >= 5000L) {
									if (!this.playScreen.visible)
										this.playScreen.setVisible(true);
								} else if (this.playScreen.visible && AppState.idleReset) {
									AppState.idleReset = false;
									AppState.lastInputTime = System.currentTimeMillis();
									this.playScreen.setVisible(false);
								}
							} else if (this.playScreen.visible) {
								AppState.idleReset = false;
								AppState.lastInputTime = 0L;
								this.playScreen.setVisible(false);
							}
							this.playScreen.tick();
							AppState.idleReset = false;

							if (this.transitionPending) {
								switch (screenState) {
									case 2:
										if (this.transitionDirection == 0) {
											this.setScreen(4);
										} else {
											this.setScreen(3);
											this.startSlide(true);
										}
										break;
									case 3:
										if (this.transitionDirection == 0) {
											this.setScreen(2);
											this.startSlide(false);
										} else {
											if (AppState.useListScreen) {
												this.setScreen(5);
											} else {
												this.setScreen(4);
											}
											this.startSlide(true);
										}
										break;
									case 4:
										if (this.transitionDirection == 0) {
											this.setScreen(3);
											this.startSlide(false);
										} else {
											this.setScreen(2);
										}
										break;
									case 5:
										if (this.transitionDirection == 0) {
											this.setScreen(3);
											this.startSlide(false);
										} else {
											this.setScreen(2);
										}
										break;
									case 6:
										if (AppState.playlistScreen.firstRun) {
											if (this.transitionDirection == 0) {
												if (AppState.useListScreen) {
													this.setScreen(5);
												} else {
													this.setScreen(4);
												}
												this.startSlide(false);
											} else {
												this.setScreen(2);
												this.startSlide(true);
											}
										} else if (AppState.playlistScreen.listView.canPage && !AppState.playlistScreen.inSidePanel) {
											if (this.transitionDirection == 0) {
												AppState.playlistScreen.listView.setSong(true);
											} else {
												AppState.playlistScreen.listView.setSong(false);
											}
										}
										break;
									default:
										break;
								}
								if (this.transitionPending) {
									this.drawScreenContent(offscreenGraphics);
								}
								this.transitionPending = false;
							}
							while (this.sliding)
							{
								int slideStep = (AppState.screenWidth >> 1) / AppState.slideSteps;
								if (this.sliding) {
									if (this.slideLeft) {
										this.slideX -= slideStep;
										this.slideY = this.slideY;
										if (this.slideX < -this.screenWidth || this.slideY < -this.screenHeight) {
											this.sliding = false;
											AppState.repaintNeeded = true;
											AppState.needsRedraw = true;
										}
									} else {
										this.slideX += slideStep;
										this.slideY = this.slideY;
										if (this.slideX > this.screenWidth || this.slideY > this.screenHeight) {
											this.sliding = false;
											AppState.repaintNeeded = true;
											AppState.needsRedraw = true;
										}
									}
								}
								this.repaint();
								this.serviceRepaints();
							}
							if ((AppState.layoutMode != 2 || screenState != 2 || !AppState.mainMenu.isOpen())
									&& screenState != 1 && screenState != 12 && !AppState.seekActive) {
								AppState.theme.syncTime(audio.getMediaTime());
							}
						}

						switch (screenState) {
							case 1:
								menuScreen.update();
								break;
							case 2:
								listScreen.update();
								break;
							case 3:
								playScreen.update();
								break;
							case 4:
								settingsScreen.tick();
								break;
							case 5:
								AppState.listScreen.update();
								break;
							case 6:
								AppState.playlistScreen.update();
								break;
							case 7:
								nowPlayingScreen.update();
								break;
							case 8:
								browseScreen.update();
								break;
							case 10:
								equalizerScreen.processKeys();
								break;
							case 12:
								splashScreenPlayer.tick();
								break;
							default:
								break;
						}
					}

					this.repaint();
				}

				else
					this.updateBacklight();

				long elapsed = System.currentTimeMillis() - startMillis;
				try
				{
					if (elapsed < 1000 / AppState.frameRate)
						Thread.sleep(1000 / AppState.frameRate - elapsed);
					else
						Thread.sleep(5L);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (AppState.downloadsEnabled)
		{
			RecordStorage.setSavedSelection(savedSelection);
			RecordStorage.savePlayerSettings();
			RecordStorage.saveState(audio.getMediaTime());
			AppState.downloadManager.saveState();
		}
		this.midlet.exit();
	}

	private void updateBacklight()
	{
		if (!AppState.running)
			return;
		if (endOfMediaPending)
		{
			AppState.theme.reset();
			endOfMediaPending = false;
			if (audio.looping) {
				audio.replay();
			} else {
				audio.releasePlayer();
				audio.playNextTrack();
			}
		}
		AppState.positionMark = Math.max(AppState.positionMark, audio.getMediaTime());
		if (AppState.keysLocked)
			return;
		if ((screenState == 2 && AppState.batteryMode == 0)
				|| AppState.batteryMode == 1)
			DeviceControl.setLights(0, 80);
		else if (AppState.lightsTimeout > 0)
			if (keyJustPressed) {
				lightStartTime = System.currentTimeMillis();
				keyJustPressed = false;
				lightFading = true;
			} else if (lightFading)
				if (System.currentTimeMillis() - lightStartTime >= AppState.lightsTimeout) {
					DeviceControl.setLights(0, 0);
					lightFading = false;
				} else
					DeviceControl.setLights(0, 80);
	}

	private static void showSeekOverlay() {
		AppState.idleReset = true;
		AppState.lastInputTime = System.currentTimeMillis();
	}

	public final void PAINT(Graphics g)
	{
		if (!AppState.running)
			return;
		if (screenGraphics == null)
			screenGraphics = g;
		if (screenGraphics != null) {
			AppState.framePainted = true;
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			if (AppState.splashPending) {
				AppState.splashPending = false;
				int splashX = screenWidth - ThemeResources.splashBox.getWidth() >> 1;
				int splashY = screenHeight - ThemeResources.splashBox.getHeight() >> 1;
				screenGraphics.drawRGB(ThemeResources.splashBox.getRgb(), 0,
						ThemeResources.splashBox.getWidth(), splashX, splashY,
						ThemeResources.splashBox.getWidth(), ThemeResources.splashBox.getHeight(), true);
				int logoY = splashY + (ThemeResources.splashBox.getHeight()
						- ThemeResources.splashFrames[AppState.splashFrame].getHeight() >> 1);
				screenGraphics.drawImage(ThemeResources.splashFrames[AppState.splashFrame], splashX + 10, logoY, 20);
			} else {
				if (sliding) {
					if (AppState.needsRedraw) {
						AppState.needsRedraw = false;
						drawScreenBackground(offscreenGraphics);
					}
					screenGraphics.drawImage(offscreenImage, 0, 0, 20);
					if (slideLeft) {
						screenGraphics.translate(slideX + screenWidth, 0);
						drawScreenContent(screenGraphics);
						screenGraphics.translate(-screenGraphics.getTranslateX(), 0);
					} else {
						screenGraphics.translate(slideX - screenWidth, 0);
						drawScreenContent(screenGraphics);
						screenGraphics.translate(-screenGraphics.getTranslateX(), 0);
					}
				} else {
					if (AppState.needsRedraw) {
						AppState.needsRedraw = false;
						drawScreenBackground(offscreenGraphics);
						if (AppState.skipBackground)
							redrawCurrent();
					}
					if (!AppState.skipBackground && !AppState.repaintNeeded
							&& (screenState == 2 || screenState == 4
							|| screenState == 5 || screenState == 6)) {
						int[] clipRegion = null;
						switch (screenState) {
							case 4:
								clipRegion = settingsScreen.getContentBox().getClipRect(
										settingsScreen.getContentBox().getHeight(),
										ThemeResources.listLayout[5], ThemeResources.listLayout[6]);
								break;
							case 5:
								clipRegion = AppState.listScreen.getFirst().getClipRect(
										AppState.listScreen.getFirst().getHeight(),
										ThemeResources.listLayout[5], ThemeResources.listLayout[6]);
								break;
							default:
								break;
						}
						if (clipRegion != null) {
							screenGraphics.setClip(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
						}
						screenGraphics.drawImage(offscreenImage, 0, 0, 20);
						screenGraphics.setClip(ThemeResources.bottomBarPos[0], ThemeResources.bottomBarPos[1],
								ThemeResources.bottomBar.getWidth(), ThemeResources.bottomBar.getHeight());
						screenGraphics.drawImage(offscreenImage, 0, 0, 20);
					} else if (screenState != 8 || AppState.repaintNeeded) {
						screenGraphics.drawImage(offscreenImage, 0, 0, 20);
					}
					if (!AppState.skipBackground) {
						drawScreenContent(screenGraphics);
					} else {
						AppState.repaintNeeded = false;
					}
				}
				if (screenState != 1 && screenState != 12) {
					screenGraphics.setClip(0, 0, screenWidth, screenHeight);
					if (screenState != 8 && screenState != 7) {
						Graphics g2 = screenGraphics;
						if (AppState.animActive) {
							AppState.repaintNeeded = true;
							int animX;
							int animY;
							if (AppState.layoutMode != 1) {
								animX = 15;
								animY = 5;
								if (screenWidth < 200) {
									animX = 10;
									animY = 1;
								}
							} else {
								animX = 10;
								animY = 5;
								if (screenWidth < 200) {
									animX = 5;
									animY = 1;
								}
							}
							AppState.queueTicks++;
							switch (AppState.animKind) {
								case 0:
									g2.drawImage(ThemeResources.busyFrames[AppState.queueTicks / 2 % ThemeResources.busyFrames.length],
											animX, animY, 20);
									break;
								case 1:
									g2.drawImage(ThemeResources.loadFrames[AppState.queueTicks / 2 % ThemeResources.loadFrames.length],
											animX, animY, 20);
									break;
								case 2:
									g2.drawImage(ThemeResources.sendFrames[AppState.queueTicks / 2 % ThemeResources.sendFrames.length],
											animX, animY, 20);
									break;
								default:
									break;
							}
						} else {
							int animX = 10;
							int animY = 5;
							if (screenWidth < 200) {
								animX = 5;
								animY = 1;
							}
							g2.drawImage(AppState.soundOn ? ThemeResources.soundOnIcon : ThemeResources.soundOffIcon,
									animX, animY, 20);
						}
					}

					Graphics keyG = screenGraphics;
					Overlay overlay = AppState.overlay;
					if (overlay != null && !overlay.isDismissed()) {
						overlay.paintSoftKeys(keyG);
					} else {
						if (AppState.fullscreenNotice) {
							keyG.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
							keyG.drawImage(ThemeResources.softKeys[2],
									screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
									ThemeResources.softKeyPos[1], 20);
						} else if (AppState.helpOpen) {
							keyG.drawImage(ThemeResources.softKeys[7], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
							keyG.drawImage(ThemeResources.softKeys[3],
									screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
									ThemeResources.softKeyPos[1], 20);
						} else if (!AppState.popupOpen && !AppState.windowStack.hasItems()) {
							if (!AppState.mainMenu.isOpen()) {
								if (AppState.subMode == 0) {
									if (!AppState.ringtoneOrder.rowOpen && !AppState.ringtoneOrder.columnOpen) {
										switch (screenState) {
											case 2:
											case 3:
												keyG.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
												keyG.drawImage(ThemeResources.softKeys[6],
														screenWidth - ThemeResources.softKeys[6].getWidth() - ThemeResources.softKeyPos[0],
														ThemeResources.softKeyPos[1], 20);
												break;
											case 4:
												if (settingsScreen.getMode() == 1) {
													keyG.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
													keyG.drawImage(ThemeResources.softKeys[6],
															screenWidth - ThemeResources.softKeys[6].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												} else {
													keyG.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
													keyG.drawImage(ThemeResources.softKeys[3],
															screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												}
												break;
											case 5:
												if (AppState.listScreen.hasSelection()) {
													keyG.drawImage(ThemeResources.softKeys[3],
															screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												} else if (AppState.listScreen.isIdle()) {
													keyG.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
												} else {
													keyG.drawImage(ThemeResources.softKeys[2],
															screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												}
												break;
											case 6:
												if (AppState.playlistScreen.listView.response) {
													keyG.drawImage(ThemeResources.softKeys[8], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
													keyG.drawImage(ThemeResources.softKeys[2],
															screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												} else if (AppState.playlistScreen.listView.orderType == 2) {
													keyG.drawImage(ThemeResources.softKeys[2],
															screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												} else {
													keyG.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
													keyG.drawImage(ThemeResources.softKeys[3],
															screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												}
												break;
											case 7:
												if (!nowPlayingScreen.loading) {
													if (nowPlayingScreen.buffering) {
														keyG.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
														keyG.drawImage(ThemeResources.softKeys[2],
																screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
																ThemeResources.softKeyPos[1], 20);
													} else if (nowPlayingScreen.failed) {
														keyG.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
														keyG.drawImage(ThemeResources.softKeys[2],
																screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
																ThemeResources.softKeyPos[1], 20);
													} else if (!nowPlayingScreen.busy && !nowPlayingScreen.notReady) {
														keyG.drawImage(ThemeResources.softKeys[9], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
														keyG.drawImage(ThemeResources.softKeys[3],
																screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
																ThemeResources.softKeyPos[1], 20);
													} else {
														keyG.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
														keyG.drawImage(ThemeResources.softKeys[2],
																screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
																ThemeResources.softKeyPos[1], 20);
													}
												}
												break;
											case 10:
												keyG.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
												keyG.drawImage(ThemeResources.softKeys[3],
														screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
														ThemeResources.softKeyPos[1], 20);
												break;
											default:
												break;
										}
									} else if (AppState.ringtoneOrder.columnOpen2 || AppState.ringtoneOrder.rowOpen2) {
										if (!AppState.ringtoneOrder.isReady()) {
											keyG.drawImage(ThemeResources.softKeys[2],
													screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
													ThemeResources.softKeyPos[1], 20);
										}
									} else {
										keyG.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
										keyG.drawImage(ThemeResources.softKeys[3],
												screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
												ThemeResources.softKeyPos[1], 20);
									}
								}
							} else {
								keyG.drawImage(ThemeResources.softKeys[1], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
								keyG.drawImage(ThemeResources.softKeys[2],
										screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
										ThemeResources.softKeyPos[1], 20);
							}
						}

						keyG.setFont(ThemeResources.fonts[26]);
						if (AppState.hintShown) {
							AppState.hintTicks++;
							if (AppState.hintTicks <= 5) {
								keyG.drawImage(ThemeResources.hintImage, screenWidth / 2,
										screenHeight - ThemeResources.topBar.getHeight() / 2, 3);
							} else {
								keyG.setColor(16777215);
								keyG.drawString("Нажмите \"5\"", screenWidth / 2,
										screenHeight
												- (ThemeResources.topBar.getHeight() + ThemeResources.fontHeights[26]) / 2,
										17);
							}
							if (AppState.hintTicks >= 10)
								AppState.hintTicks = 0;
						} else if (AppState.noticePending) {
							AppState.tipsText.paint(keyG, 0, 0);
						} else if (audio.getQueue() != null
								&& audio.getDuration() > 0L
								&& (MediaUtils.microsToSeconds(audio.getMediaTime()) == 5L
								|| MediaUtils.microsToSeconds(audio.getMediaTime()) == MediaUtils.microsToSeconds(audio.getDuration()) - 15L
								|| MediaUtils.microsToSeconds(audio.getMediaTime()) == MediaUtils.microsToSeconds(audio.getDuration()) / 2L)) {
							MediaUtils.showNotice(AppState.noticeTexts[10], 150);
						} else {
							keyG.setClip(0, 0, screenWidth, screenHeight);
							keyG.setColor(16777215);
							keyG.drawString(MediaUtils.getCurrentTime(),
									ThemeResources.clockPos[0], ThemeResources.clockPos[1], 33);
						}
						keyG.setClip(0, 0, screenWidth, screenHeight);
					}
					AppState.mainMenu.paint(screenGraphics, 0,
							screenHeight - ThemeResources.bottomBar.getHeight(),
							ThemeResources.menuLayout[3], 1);
					if (AppState.windowStack.hasItems()) {
						if (AppState.layoutMode != 2) {
							AppState.repaintNeeded = true;
						}
						AppState.windowStack.paint(screenGraphics,
								ThemeResources.popupLayout[3], ThemeResources.popupLayout[4],
								ThemeResources.popupBox.getWidth(), ThemeResources.popupBox.getHeight());
						// slide-in animation of the top window
						if (AppState.windowStack.peek().type == 1) {
							if (AppState.windowStack.peek().offset > 0) {
								int slideStep = ThemeResources.popupBox.getHeight() * 80 / 100;
								if (AppState.windowStack.peek().offset >= slideStep) {
									AppState.windowStack.peek().offset -= slideStep;
								} else {
									AppState.windowStack.peek().offset -= 3;
								}
								if (AppState.windowStack.peek().offset < 0) {
									AppState.windowStack.peek().offset = 0;
								}
								AppState.repaintNeeded = true;
							} else {
								AppState.windowStack.peek().type = 2;
							}
						}
						// slide-out animation of the top window
						if (AppState.windowStack.peek().type == 3) {
							if (AppState.windowStack.peek().offset < ThemeResources.popupBox.getHeight()) {
								int slideStep = ThemeResources.popupBox.getHeight() * 80 / 100;
								if (AppState.windowStack.peek().offset < slideStep) {
									AppState.windowStack.peek().offset += slideStep;
								} else {
									AppState.windowStack.peek().offset += 20;
								}
								AppState.repaintNeeded = true;
							} else {
								AppState.windowStack.peek().type = 4;
								AppState.windowStack.dismissTop();
							}
						}
					} else if (AppState.ringtoneOrder.rowOpen || AppState.ringtoneOrder.columnOpen) {
						AppState.ringtoneOrder.paint(screenGraphics, 0,
								screenHeight - ThemeResources.bottomBar.getHeight() - 60,
								screenWidth, 60);
					} else if (AppState.popupOpen) {
						if (AppState.layoutMode != 2) {
							AppState.repaintNeeded = true;
						}
						settingsScreen.paintPopup(screenGraphics);
					} else if (AppState.subMode == 0 && !AppState.searchActive) {
						if (AppState.helpOpen) {
							if (AppState.layoutMode != 2) {
								AppState.repaintNeeded = true;
							}
							screenGraphics.setClip(0, 0, screenWidth, AppState.screenHeight - ThemeResources.bottomBar.getHeight());
							settingsScreen.paintHelp(screenGraphics);
							screenGraphics.setClip(0, 0, screenWidth, screenHeight);
							if (AppState.ppStep == 1) {
								if (AppState.ppOffset > 0) {
									int slideStep = ThemeResources.popupBox.getHeight() * 80 / 100;
									if (AppState.ppOffset >= slideStep) {
										AppState.ppOffset -= slideStep;
									} else {
										AppState.ppOffset -= 3;
									}
									if (AppState.ppOffset < 0) {
										AppState.ppOffset = 0;
									}
									AppState.repaintNeeded = true;
								} else {
									AppState.ppStep = 2;
								}
							}
							if (AppState.ppStep == 3) {
								if (AppState.ppOffset < ThemeResources.popupBox.getHeight()) {
									int slideStep = ThemeResources.popupBox.getHeight() * 80 / 100;
									if (AppState.ppOffset < slideStep) {
										AppState.ppOffset += slideStep;
									} else {
										AppState.ppOffset += 20;
									}
									AppState.repaintNeeded = true;
								} else {
									AppState.ppStep = 4;
									AppState.helpOpen = false;
								}
							}
						}
					} else {
						AppState.repaintNeeded = true;
						Graphics g4 = screenGraphics;
						System.out.println(AppState.trackCount);
						int blockW = ThemeResources.popupBox.getWidth();
						int blockH = ThemeResources.popupBox.getHeight();
						int blockX = ThemeResources.progressLayout[3];
						int blockY = ThemeResources.progressLayout[4];
						MediaUtils.drawImage(ThemeResources.popupBox, blockX, blockY, g4);
						Font f = ThemeResources.fonts[ThemeResources.progressLayout[0]];
						int fontHeight = f.getHeight();
						g4.setFont(f);
						int cx = blockX + (blockW >> 1);
						g4.setColor(ThemeResources.progressLayout[1]);
						String headerText = "";
						switch (AppState.subMode) {
							case 1:
								headerText = AppState.strings[36];
								break;
							case 2:
								headerText = AppState.strings[37];
								break;
							case 3:
								headerText = AppState.strings[38];
								break;
							case 4:
								headerText = AppState.strings[39];
								break;
							default:
								break;
						}
						g4.drawString(headerText, ThemeResources.progressLayout[5], ThemeResources.progressLayout[6], ThemeResources.progressLayout[7]);
						int curY = blockY + (blockH - fontHeight >> 1);
						g4.setColor(ThemeResources.progressLayout[2]);
						g4.setClip(ThemeResources.progressLayout[8], ThemeResources.progressLayout[9], ThemeResources.progressLayout[10], ThemeResources.progressLayout[11]);
						String subText = "";
						switch (AppState.subMode) {
							case 1:
								if (AppState.searchActive) {
									if (AppState.searchSubmitted) {
										subText = AppState.strings[41];
									} else {
										subText = AppState.strings[42];
									}
								} else {
									subText = AppState.strings[43];
								}
								break;
							case 2:
								subText = AppState.strings[44];
								break;
							case 3:
								subText = AppState.strings[45];
								break;
							case 4:
								subText = AppState.strings[46];
								break;
							default:
								break;
						}
						g4.drawString(subText, cx, curY, 33);
						curY += fontHeight;
						switch (AppState.subMode) {
							case 1:
								int infoH = ThemeResources.progressLayout[4] + blockH - curY;
								int startY = curY + (infoH - (fontHeight << 1) >> 1);
								g4.drawString(AppState.strings[63] + AppState.trackCount, cx, startY, 33);
								startY += fontHeight;
								g4.drawString(AppState.strings[64] + (AppState.totalCount - AppState.doneCount), cx, startY, 33);
								startY += fontHeight;
								g4.drawString(AppState.strings[65] + (AppState.sizeTotal - AppState.sizeDone), cx, startY, 33);
								curY = startY;
								break;
							default:
								break;
						}
						g4.setClip(blockX, curY, screenWidth, screenHeight);
						if (AppState.subMode == 1) {
							if (AppState.searchActive) {
								g4.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
							} else {
								g4.drawImage(ThemeResources.softKeys[2],
										screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
										ThemeResources.softKeyPos[1], 20);
							}
						}
					}
					TextScroller.paint(screenGraphics);
				} else if (AppState.windowStack.hasItems()) {
					if (AppState.layoutMode != 2) {
						AppState.repaintNeeded = true;
					}
					AppState.windowStack.paint(screenGraphics, 0, 90,
							ThemeResources.popupBox.getWidth(), ThemeResources.popupBox.getHeight());
				}
				if (AppState.keysLocked) {
					if (!helperStarted && !keyHandled) {
						helperStarted = true;
						new Thread(new DelayedFlagTask(this)).start();
					}
					if (!sliding && AppState.coverImage != null) {
						Drawing.drawRegion(screenGraphics, AppState.coverImage, 0, 0, AppState.fullCoverWidth, AppState.fullCoverHeight, 16, 20, 0, 0, AppState.screenWidth, AppState.screenHeight);
					}
					if (keyHandled) {
						DeviceControl.setLights(0, 0);
					} else {
						DeviceControl.setLights(0, 80);
					}
				}
				TextScroller.paint(screenGraphics);
			}
		}
		Overlay overlay = AppState.overlay;
		if (overlay != null && !overlay.isDismissed())
			overlay.paint(g);
	}

	public final void drawScreenBackground(Graphics g)
	{
		if (lyricsMode)
		{
			g.setColor(255);
			return;
		}
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);

		switch (screenState)
		{
			case 1:
				menuScreen.paint(g);
				break;

			case 2:
				if (AppState.layoutVariant == 0) {
					if (AppState.singerLoader.getImage() != null)
						g.drawImage(AppState.singerLoader.getImage(), 0, 0, 20);
					else if (ThemeResources.background != null)
						g.drawImage(ThemeResources.background, 0, 0, 20);
					else if (ThemeResources.backgroundCorner != null)
						g.drawImage(ThemeResources.backgroundCorner, AppState.screenWidth, AppState.screenHeight, 40);
				} else if (ThemeResources.backgroundCorner != null)
					g.drawImage(ThemeResources.backgroundCorner, AppState.screenWidth, AppState.screenHeight, 40);

				if (!sliding && AppState.coverImage != null)
					Drawing.drawRegion(g, AppState.coverImage, ThemeResources.coverLayout[2], ThemeResources.coverLayout[3], AppState.coverWidth, AppState.coverHeight, 16, 20, ThemeResources.coverLayout[2], ThemeResources.coverLayout[3], ThemeResources.coverLayout[4], ThemeResources.coverLayout[5]);
				break;
			case 3:
				playScreen.paint(g, sliding);
				break;
			case 4:
				PlaylistScreen2.paintBackground(g, sliding);
				break;
			case 5:
				if (AppState.layoutVariant == 0) {
					if (AppState.singerLoader.getImage() != null)
						g.drawImage(AppState.singerLoader.getImage(), 0, 0, 20);
					else if (ThemeResources.background != null)
						g.drawImage(ThemeResources.background, 0, 0, 20);
					else if (ThemeResources.backgroundCorner != null)
						g.drawImage(ThemeResources.backgroundCorner, AppState.screenWidth, AppState.screenHeight, 40);
				} else if (ThemeResources.backgroundCorner != null)
					g.drawImage(ThemeResources.backgroundCorner, AppState.screenWidth, AppState.screenHeight, 40);

				if (!sliding && AppState.coverImage != null)
					Drawing.drawRegion(g, AppState.coverImage, ThemeResources.coverLayout[2], ThemeResources.coverLayout[3], AppState.coverWidth, AppState.coverHeight, 16, 20, ThemeResources.coverLayout[2], ThemeResources.coverLayout[3], ThemeResources.coverLayout[4], ThemeResources.coverLayout[5]);
				break;
			case 6:
				AppState.playlistScreen.paint(g);
				break;
			case 7:
				nowPlayingScreen.paint(g);
				break;
			case 8:
				HelpMenuScreen.clearBackground(g);
				break;
			case 10:
				if (AppState.layoutVariant == 0) {
					if (AppState.singerLoader.getImage() != null)
						g.drawImage(AppState.singerLoader.getImage(), 0, 0, 20);
					else if (ThemeResources.background != null)
						g.drawImage(ThemeResources.background, 0, 0, 20);
					else if (ThemeResources.backgroundCorner != null)
						g.drawImage(ThemeResources.backgroundCorner, AppState.screenWidth, AppState.screenHeight, 40);
				} else if (ThemeResources.backgroundCorner != null)
					g.drawImage(ThemeResources.backgroundCorner, AppState.screenWidth, AppState.screenHeight, 40);

				if (!sliding && AppState.coverImage != null)
					Drawing.drawRegion(g, AppState.coverImage, ThemeResources.coverLayout[2], ThemeResources.coverLayout[3], AppState.coverWidth, AppState.coverHeight, 16, 20, ThemeResources.coverLayout[2], ThemeResources.coverLayout[3], ThemeResources.coverLayout[4], ThemeResources.coverLayout[5]);
				break;
			case 12:
				splashScreenPlayer.paint(g);
				break;
			default:
				break;
		}

		if (screenState != 1 && screenState != 12)
		{
			if (screenState != 7 && screenState != 8)
			{
				MediaUtils.drawImage(ThemeResources.topBar, 0, 0, g);
				switch (screenState)
				{
				case 2:
					g.drawImage(ThemeResources.titleImages[0], 0, 0, 20);
					break;
				case 3:
					g.drawImage(ThemeResources.titleImages[1], 0, 0, 20);
					break;
				case 4:
				case 5:
					g.drawImage(ThemeResources.titleImages[2], 0, 0, 20);
					break;
				case 6:
					g.drawImage(ThemeResources.titleImages[3], 0, 0, 20);
					break;
				case 10:
					g.setColor(16777215);
					if (AppState.layoutIndex == 1)
						g.drawString("Менеджер загрузки", screenWidth / 2, 25, 33);
					else
						g.drawString("Менеджер загрузки", screenWidth / 2, 20, 33);
					break;
				default:
					break;
				}
			}
			MediaUtils.drawImage(ThemeResources.bottomBar, ThemeResources.bottomBarPos[0],
					ThemeResources.bottomBarPos[1], g);
		}
	}

	private void drawScreenContent(Graphics g)
	{
		if (lyricsMode) {
			g.setColor(255);
			g.fillRect(0, 0, screenWidth, ThemeResources.bottomBarPos[1]);
			AppState.equalizer.paint(g);
			return;
		}

		if (AppState.fullscreenNotice)
		{
			nowPlayingScreen.paintNotice(offscreenGraphics, ThemeResources.fonts[ThemeResources.popupLayout[0]]);
			return;
		}

		switch (screenState) {
		case 1:
			menuScreen.drawText(g);
			break;
		case 2:
			listScreen.paint(g, sliding);
			break;
		case 3:
			playScreen.paintContent(g, sliding);
			if (AppState.resetScrollFlag) {
				AppState.resetScrollFlag = false;
				scrollPixelY = 0;
				scrollOffset = 0;
				scrollForward = true;
				scrollPause = 0;
				scrollTick = 0;
				scrollIndex = 0;
			}
			if (audio.getCurrentSong() != null) {
				title = audio.getCurrentSong().getName();
				subtitle = audio.getCurrentTitle();
				title = AppState.strings[49] + title;
				subtitle = AppState.strings[50] + subtitle;
				lines = new String[] {
						title, subtitle, title
				};
				Font f = ThemeResources.fonts[ThemeResources.titleLayout[0]];
				g.setFont(f);
				g.setColor(ThemeResources.titleLayout[1]);
				int x = ThemeResources.titleLayout[2];
				int y = ThemeResources.titleLayout[3];
				int w = ThemeResources.titleLayout[4];
				int h = f.getHeight();
				g.setClip(x, y + 1, w, h - 1);
				// long lines scroll sideways, then the block scrolls up by one line
				for (int i = 0; i < 3; i++) {
					int textW = f.stringWidth(lines[i]);
					if (textW > w) {
						if (i == scrollIndex && scrollTick++ > scrollDelay) {
							if (scrollForward) {
								scrollOffset -= scrollStep;
								if (-scrollOffset >= textW - w + 10) {
									scrollOffset = -(textW - w + 10);
									scrollForward = !scrollForward;
									scrollTick = 0;
								}
							} else {
								scrollOffset += scrollStep;
								if (scrollOffset >= 0) {
									scrollOffset = 0;
									scrollForward = !scrollForward;
									scrollTick = 0;
								}
							}
						}
						g.drawString(lines[i], x + 2 + scrollOffset, y
								+ (i - scrollIndex) * h - scrollPixelY, 20);
					} else
						g.drawString(lines[i], screenWidth >> 1, y + (i - scrollIndex + 1) * h
								- scrollPixelY, 33);
				}
				if (scrollPause++ >= scrollDelay << 1
						&& scrollOffset == 0) {
					scrollForward = true;
					scrollTick = 0;
					scrollOffset = 0;
					if (scrollPixelY++ >= h) {
						scrollPause = 0;
						scrollPixelY = 0;
						scrollIndex++;
					}
					if (scrollIndex >= 2)
						scrollIndex = 0;
				}
				statusText = audio.getNowPlayingText();
			} else
				statusText = null;
			if (statusText != null) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setFont(ThemeResources.fonts[ThemeResources.statusLayout[0]]);
				g.setColor(ThemeResources.statusLayout[1]);
				g.drawString(statusText, screenWidth - ThemeResources.statusLayout[2]
						- ThemeResources.fonts[ThemeResources.statusLayout[0]].stringWidth(statusText),
						ThemeResources.statusLayout[3], 20);
			}
			break;
		case 4:
			settingsScreen.paint(g, sliding);
			break;
		case 5:
			AppState.listScreen.paint(g, sliding);
			break;
		case 6:
			PlaylistScreen playlist = AppState.playlistScreen;
			g.setFont(Fonts.defaultFont);
			g.setColor(0);
			g.fillRect(0, 0,
					AppState.screenWidth, playlist.listView.headerHeight);

			MediaUtils.drawImage(ThemeResources.topBar, 0, 0, g);

			if (playlist.inSidePanel) {
				playlist.listView.paint(g);
			} else if (playlist.firstRun) {
				g.drawImage(ThemeResources.titleImages[3], 0, 0, 20);
			} else if (playlist.listView.songInfo != null) {
				g.setColor(16777215);

				String name = playlist.listView.songInfo.name;
				if (AppState.layoutIndex == 1)
					g.drawString(name, AppState.screenWidth / 2, 5, 17);
				else
					g.drawString(name, AppState.screenWidth / 2, 20, 33);
			}

			if (playlist.listView.orderType == 2) {
				playlist.listView.paintFocused(g);
			}
			break;
		case 7:
			nowPlayingScreen.paintOverlay(g);
			break;
		case 8:
			browseScreen.paint(g);
			break;
		case 10:
			equalizerScreen.paint(g, sliding);
			break;
		default:
			break;
		}

		if (screenState != 8 && screenState != 7 && screenState != 6)
			drawProgressBar(g);
	}

	protected final void showNotify()
	{
		AppState.repaintNeeded = true;
	}

	protected final void hideNotify()
	{
	}

	protected final void keyPRESSED(int key)
	{
		keyJustPressed = true;
		keyHandled = false;

		if (lyricsMode) {
			if (AppState.mainMenu.isOpen()) {
				if (AppState.mainMenu.isOpen()) {
					if (key == -1) {
						AppState.mainMenu.moveUp();
						return;
					}
					if (key == -2) {
						AppState.mainMenu.moveDown();
						return;
					}
					if (key == -5 || key == -6) {
						MenuItem entry = AppState.mainMenu.currentEntry();
						if (!AppState.mainMenu.openSubmenu() && entry.isCheckable())
							AppState.mainMenu.selectEntry();
						AppState.mainMenu.setVisible(false);
						return;
					}
					if (key == -7) {
						AppState.mainMenu.setVisible(false);
						return;
					}
					if (key == -4 && AppState.mainMenu.currentEntry().getCount() > 0) {
						AppState.mainMenu.openSubmenu();
						return;
					}
					if (key == -3)
						AppState.mainMenu.toggle();
				}
			} else if (key == -6)
				AppState.mainMenu.setVisible(true);
			else if (key == -7) {
				savedSelection = AppState.equalizer.getLevels();
				if (AppState.pendingText != null)
					AppState.mainMenu.show(AppState.pendingText, 26);
				AppState.needsRedraw = true;
				this.lyricsMode = false;
			} else
				AppState.equalizer.handleKey(key);
			return;
		}

		if (AppState.fullscreenNotice)
		{
			nowPlayingScreen.queueKey(key);
			return;
		}
		if (AppState.keysLocked && key != 42) {
			if (TextScroller.getLineCount() == 0) {
				TextScroller.clear();
				TextScroller.enqueue("Блокировка клавиатуры");
			}
			return;
		}

		// pressing '*' twice toggles the key lock
		if (key == 42) {
			if (++AppState.pendingCount >= 2)
				if (AppState.keysLocked) {
					AppState.keysLocked = false;
					TextScroller.enqueue("Клавиатура разблокирована");
				} else {
					AppState.keysLocked = true;
					TextScroller.clear();
					TextScroller.enqueue("Блокировка клавиатуры");
				}
			AppState.idleTicks = 0;
			return;
		}

		Overlay overlay = AppState.overlay;
		if (overlay != null && !overlay.isDismissed() && overlay.handleKey(key))
			return;
		keyDown = key;
		pendingKey = key;
		keyHoldTicks = 0;
		releasedKey = 0;
		AppState.seekTicks = 0;
		if (AppState.windowStack.hasItems()) {
			AppState.windowStack.handleKey(key);
			return;
		}
		if (AppState.subMode == 1 && AppState.searchActive
				&& (key == -6 || key == -5)) {
			AppState.subMode = 0;
			AppState.searchSubmitted = false;
			AppState.searchActive = false;
			AppState.doneCount = 0;
			KuGouPlayer.canvas.menuScreen.refresh();
			return;
		}
		if (AppState.subMode == 1 && key == -7) {
			AppState.searchSubmitted = true;
			return;
		}
		if (sliding || AppState.subMode != 0)
			return;

		if (AppState.ringtoneOrder.rowOpen || AppState.ringtoneOrder.columnOpen) {
			if (AppState.ringtoneOrder.columnOpen2) {
				if (key == -7) {
					AppState.ringtoneOrder.dismiss();
					AppState.repaintNeeded = true;
				} else
					AppState.ringtoneOrder.handleKey(key);
			} else if (key == -6 || key == -5)
				if (AppState.ringtoneOrder.columnOpen)
					AppState.ringtoneOrder.startFetch();
				else
					AppState.ringtoneOrder.purchase();
			else if (key == -7)
				AppState.ringtoneOrder.clearKey();
			else
				AppState.ringtoneOrder.showForm(KuGouPlayer.display, this);
			return;
		}

		if (!AppState.helpOpen && !AppState.popupOpen && screenState != 12 && screenState != 1
				&& screenState != 7 && screenState != 8) {
			if (AppState.mainMenu.isOpen()) {
				if (key == -7) {
					AppState.skipBackground = false;
					AppState.needsRedraw = true;
					AppState.mainMenu.setVisible(false);
					return;
				}
			} else {
				// 8 / down lowers the volume, 2 / up raises it; the first press only shows the bar
				if (screenState != 4 && screenState != 5 && screenState != 6 && screenState != 10
						? key == -2 || key == 56 : key == 56) {
					if (!AppState.seekMode) {
						AppState.seekMode = true;
						return;
					}
					AppState.volume = Math.max(0, AppState.volume - 10);
					audio.setVolume(AppState.volume);
					AppState.volumeAction = 1;
					return;
				}
				if (screenState != 4 && screenState != 5 && screenState != 6 && screenState != 10
						? key == -1 || key == 50 : key == 50) {
					if (!AppState.seekMode) {
						AppState.seekMode = true;
						return;
					}
					AppState.volume = Math.min(100, AppState.volume + 10);
					audio.setVolume(AppState.volume);
					AppState.volumeAction = 2;
					return;
				}
				if (AppState.seekMode) {
					if (audio.isPlaying())
						AppState.volume = audio.getVolume();
					AppState.seekMode = false;
				}

				if (key == 35) {
					if (audio.getQueue() != null)
						AppState.ringtoneOrder.setSongInfo(audio.getCurrentSong(),
								audio, false);
				} else if (key == 53) {
					if (AppState.hintShown) {
						AppState.windowStack.pushFromTable(AppState.hintTable);
						AppState.hintTicks = 0;
						RecordStorage.setUpdate(AppState.hintOption);
						AppState.hintShown = false;
						return;
					}
					if (screenState == 3) {
						AppState.playToggled = true;
						AppState.toggleTicks = 0;
						repaint();
					}
					if (audio.getCurrentSong() == null) {
						audio.setQueue("allmusic*", 0);
						audio.playAt(0);
					} else
						audio.togglePlay();
					showSeekOverlay();
					AppState.repaintNeeded = true;
				} else if (key == -3 || key == 55) {
					if (screenState != 10) {
						transitionDirection = 0;
						transitionPending = true;
					}
				} else if (key == -4 || key == 57) {
					if (screenState != 10) {
						transitionDirection = 1;
						transitionPending = true;
					}
				} else if ((screenState != 4 || settingsScreen.getMode() == 1)
						&& screenState != 5 && screenState != 10 && key == -7) {
					if (screenState == 6) {
						if (AppState.playlistScreen.inSidePanel) {
							AppState.playlistScreen.inSidePanel = false;
							AppState.playlistScreen.paint(offscreenGraphics);
						} else if (AppState.playlistScreen.listView.orderType == 2) {
							AppState.playlistScreen.listView.closeOrder();
						} else if (AppState.playlistScreen.listView.detailOpen) {
							AppState.needsRedraw = true;
							AppState.playlistScreen.listView.detailOpen = false;
						} else if (AppState.playlistScreen.listView.response) {
							AppState.playlistScreen.listView.response = false;
							AppState.playlistScreen.listView.showResponse(false);
							AppState.needsRedraw = true;
						} else if (AppState.playlistScreen.listView.depth <= 0) {
							AppState.mainMenu.setVisible(false);
							KuGouPlayer.canvas.setScreen(3);
						} else
							AppState.playlistScreen.listView.goBack();
					} else if (AppState.playlistScreen.listView.items.size() > 0)
						setScreen(6);
					else {
						DdongUrls.onBackKey();
						transitionPending = false;
					}
					return;
				}
			}
		}
		if (key == 48 && screenState != 7 && screenState != 8) {
			AppState.windowStack.pushFromTable(24);
			return;
		}
		switch (screenState) {
		case 1:
			return;
		case 2:
			listScreen.queueCommand(key);
			return;
		case 3:
			playScreen.queueKey(key);
			return;
		case 4:
			if (PlaylistScreen2.linkMode && key == -5 && !AppState.mainMenu.isOpen()) {
				try {
					((MIDhack) midlet).platformRequest(((Ringtone) AppState.db.items.elementAt(
							PlaylistScreen2.selectedLink)).getUrl());
					Ringtone tmp = (Ringtone) AppState.db.items.elementAt(PlaylistScreen2.selectedLink);
					System.out.println(tmp.getUrl());
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			settingsScreen.handleKey(key);
			return;
		case 5:
			AppState.listScreen.handleKey(key);
			return;
		case 6:
			AppState.playlistScreen.setPendingKey(key);
			return;
		case 7:
			nowPlayingScreen.handleKey(key);
			return;
		case 8:
			browseScreen.queueKey(key);
			return;
		case 10:
			equalizerScreen.onKeyPressed(key);
			break;
		case 12:
			return;
		default:
			break;
		}
	}

	protected final void keyREPEATED(int i)
	{
	}

	protected final void keyRELEASED(int i)
	{
		if (keyHoldTicks < AppState.longPressTicks)
			heldKey = pendingKey;
		keyAction = releasedKey;
		releasedKey = 0;
		keyHoldTicks = 0;
		pendingKey = 0;
		switch (screenState)
		{
		case 2:
			listScreen.endKey();
			break;
		case 3:
			playScreen.onKeyReleased();
			break;
		case 4:
			settingsScreen.releaseKey();
			break;
		case 5:
			AppState.listScreen.releaseKey();
			break;
		case 6:
			AppState.playlistScreen.clearKey();
			break;
		case 7:
			nowPlayingScreen.onKeyReleased();
			break;
		case 8:
			browseScreen.releaseKey();
			break;
		case 10:
			equalizerScreen.onKeyReleased();
			break;
		default:
			break;
		}
		AppState.volumeAction = 0;
	}

	public final void setScreen(int screenId) {
		if (screenId != this.screenState) {
			switch (screenState) {
				case 1:
					menuScreen.hide();
					break;
				case 2:
					listScreen.onHide();
					break;
				case 3:
					playScreen.onHide();
					break;
				case 4:
					settingsScreen.hide();
					break;
				case 5:
					AppState.listScreen.hide();
					break;
				case 10:
					equalizerScreen.close();
					break;
				case 12:
					splashScreenPlayer.releaseLogo();
					break;
				default:
					break;
			}

			AppState.seekMode = false;
			AppState.downloadManager.setListener(this);
			switch (screenId) {
			case 1:
				menuScreen.show();
				break;
			case 2:
				AppState.mainMenu.setPanel(listScreen);
				AppState.mainMenu.show(AppState.mainMenuItems, ThemeResources.menuLayout[0]);
				Theme.open(AppState.themeIndex);
				break;
			case 3:
				playScreen.onShow();
				break;
			case 4:
				settingsScreen.show();
				break;
			case 5:
				AppState.listScreen.show();
				break;
			case 6:
				AppState.playlistScreen.onShow();
				break;
			case 7:
				nowPlayingScreen.open(screenState);
				break;
			case 8:
				browseScreen.open(screenState);
				break;
			case 10:
				equalizerScreen.open(screenState);
				break;
			case 12:
				splashScreenPlayer.loadLogo();
				break;
			default:
				break;
			}
			this.screenState = screenId;
			if (screenState != 7 && screenState != 5 && screenState != 8 && screenState != 10)
				AppState.lastScreen = screenState;
			AppState.needsRedraw = true;
		}
	}

	private void startSlide(boolean slideFromLeft) {
		if (!sliding) {
			slideLeft = slideFromLeft;
			slideX = slideFromLeft ? -(screenWidth >> 1) : screenWidth >> 1;
			slideY = 0;
			sliding = true;
		}
	}

	public final void onPanelAction(ScrollText text, int action) {
		resetInputState();
		String title = text.getTitle();
		if (title.equals("Сканирование") && text.hasRightLabel()) {
			if (action == -6 || action == -5) {
				AppState.windowStack.dismissTop();
				AppState.repaintNeeded = false;
				AppState.subMode = 1;
				KuGouPlayer.canvas.repaint();
				KuGouPlayer.canvas.serviceRepaints();
				audio.reload();
				AppState.searchActive = true;
			} else if (action == -7)
				AppState.windowStack.dismissTop();
		}
		if (title.equals("Выход")) {
			if (text.hasRightLabel()) {
				if (action == -6 || action == -5) {
					AppState.windowStack.dismissTop();
					try {
						DdongUrls.openAdUrl(AppState.adUrl);
					} catch (ConnectionNotFoundException e) {
						AppState.windowStack.pushFromTable(9);
					}
					AppState.adUrl = null;
					AppState.running = false;
					return;
				} else if (action == -7) {
					AppState.windowStack.dismissTop();
					return;
				}
			}
		} else if (title.equals("Загружено")) {
			if (text.hasRightLabel()) {
				if (action == -6 || action == -5) {
					AppState.windowStack.dismissTop();
					return;
				} else if (action == -7) {
					AppState.windowStack.dismissTop();
					AppState.ringtoneOrder.setOrderInfo(null);
					if (AppState.ringtoneOrder.columnOpen)
						AppState.ringtoneOrder.startFetch();
					else
						AppState.ringtoneOrder.purchase();
					AppState.pendingMessage = null;
					AppState.repaintNeeded = true;
					return;
				}
			}
		} else if (title.equals("Совет")) {
			if (text.hasRightLabel()) {
				if (action == -6 || action == -5) {
					AppState.windowStack.dismissTop();
					// remember the current settings, then switch to the power-saving ones
					AppState.powerSaving = true;
					AppState.settingFlags[0] = AppState.powerSaving;
					AppState.savedAnimEnabled = AppState.animEnabled;
					AppState.savedLayoutVariant = AppState.layoutVariant;
					AppState.savedSortAsc = AppState.sortAsc;
					AppState.savedSoundOn = AppState.soundOn;
					AppState.savedBrightness = AppState.brightness;
					AppState.animEnabled = false;
					AppState.settingFlags[2] = AppState.animEnabled;
					AppState.layoutVariant = 2;
					AppState.sortAsc = false;
					AppState.theme.setEnabled(false);
					AppState.soundOn = false;
					if (AppState.brightness != 0)
						AppState.brightness = Math.min(AppState.brightness, 60);
					else
						AppState.brightness = 60;
					if (AppState.brightness != 0)
						DeviceControl.setLights(0, AppState.brightness);
					ThemeResources.setSimpleMode(true);
					if (AppState.pendingText != null) {
						AppState.mainMenu.show(AppState.pendingText, 26);
						return;
					}
				} else if (action == -7) {
					AppState.windowStack.dismissTop();
					return;
				}
			}
		} else {
			if (text.isPopup() && (action == -6 || action == -5)) {
				AppState.windowStack.dismissTop();
				if (text.openUrl && text.payload != null) {
					AppState.urlToOpen = text.payload;
					AppState.openUrlPending = true;
				} else if (text.platformLaunch && text.payload != null) {
					AppState.platformUrl = text.payload;
					AppState.platformPending = true;
				} else if (text.toString().equals(
						AppState.promptTable[8][1]))
					RecordStorage.setSignCheck(false);
				else if (text.toString().equals(
						"У вас имеется" + AppState.downloadManager.getCount()
								+ "Трек не загружен,продолжить загрузку?")) {
					KuGouPlayer.canvas.setScreen(10);
					AppState.downloadManager.startSelected();
				} else if (text.toString().equals(AppState.promptTable[12][1])) {
					AppState.running = false;
				} else if (text.toString().equals(AppState.promptTable[7][1])) {
					showEditForm(this.audio.getCurrentSong());
				} else if (text.toString().equals(AppState.promptTable[11][1])) {
					boolean check = true;
					for (int i = 0; i < AppState.savedSettings.length; i++) {
						if (AppState.savedSettings[i] != AppState.currentSettings[i]) {
							check = false;
							break;
						}
					}
					if (check)
						menuScreen.setState(2);
					else
						AppState.running = false;
				} else if (text.toString().equals(AppState.promptTable[14][1])) {
					AppState.retryPending = false;
					try {
						new ExitPrompt().openLink(
								AppState.promptTable[14][AppState.promptTable[14].length - 1]);
					} catch (Exception e) {
						AppState.windowStack.pushFromTable(9);
					}
				} else if (text.toString().equals(AppState.promptTable[17][1])) {
					if (AppState.localPath != null)
						new ExitPrompt().openLink(AppState.localPath);
					AppState.confirmPending = false;
					AppState.confirmFlag = false;
				} else if (text.toString().equals(AppState.promptTable[18][1])) {
					AppState.running = false;
				} else if (text.toString().equals(AppState.promptTable[23][1])) {
					AppState.running = false;
				} else if (!text.toString().equals("Время")) {
					if (text.toString().equals(AppState.promptTable[24][1])) {
						KuGouPlayer.display.setCurrent(null);
					} else if (text.toString().equals(
							"Отключение сети,тексты,обложки,менеджера загрузки")) {
						nowPlayingScreen.setEnabled(false);
					} else if (text.toString().equals(AppState.promptTable[28][1])) {
						AppState.listScreen.setEnabled(true);
					} else if (text.toString().equals(AppState.promptTable[30][1])) {
						System.out.println("Promotion");
						try {
							new ExitPrompt().openLink(AppState.promptTable[30][AppState.promptTable[30].length - 1]);
						} catch (Exception e) {
						}
					}
				}
			} else if (text.hasRightLabel() && action == -7) {
				AppState.windowStack.dismissTop();
				if (text.toString().equals(AppState.promptTable[8][1])) {
					RecordStorage.setSignCheck(true);
				} else if (text.toString().equals(AppState.promptTable[14][1])) {
					AppState.retryPending = false;
					try {
						switch (AppState.promoType) {
						case 0:
							new ExitPrompt().openLink(AppState.adUrl);
							break;
						case 2:
							DdongUrls.openPlatformUrl(37300, true);
							break;
						case 4:
							new ExitPrompt().openLink(AppState.playlistScreen.listView.getActivationUrl(0));
							break;
						default:
							break;
						}
					} catch (Exception e) {
						AppState.windowStack.pushFromTable(9);
					}
				} else if (text.toString().equals(AppState.promptTable[17][1])) {
					AppState.confirmPending = false;
					if (AppState.confirmFlag)
						AppState.running = false;
				} else if (text.toString().equals(
						"Отключение сети,тексты,обложки,менеджера загрузки"))
					nowPlayingScreen.disableNetwork();
			}
			AppState.repaintNeeded = true;
		}
	}

	public final void resetScroll() {
		scrollOffset = 0;
		scrollPixelY = 0;
		scrollTick = 0;
		scrollPause = 0;
		scrollForward = false;
	}

	public final void showInputForm(String title, MusicFile song)
	{
		currentForm = new Form(title);
		TextField field = new TextField(AppState.strings[51], AppState.strings[52], 30, 0);
		field.addCommand(new Command(AppState.strings[17], 4, 0));
		field.addCommand(new Command(AppState.strings[53], 2, 0));
		field.setItemCommandListener(new PlaylistNameListener2(this, field, song));
		currentForm.append(field);
		resetInputState();
		KuGouPlayer.display.setCurrent(currentForm);
	}

	public final void showEditableInput(String title, String textInitial) {
		currentForm = new Form(title);
		String name = MediaUtils.getBaseName(textInitial);
		int cols = 30;
		if (name != null && name.length() >= 30)
			cols = name.length();
		final TextField field = new TextField(AppState.strings[51], name, cols, 0);
		field.addCommand(new Command(AppState.strings[17], 4, 0));
		field.addCommand(new Command(AppState.strings[53], 2, 0));
		field.setItemCommandListener(new PlaylistNameListener3(this, field, name,
				textInitial));
		currentForm.append(field);
		resetInputState();
		KuGouPlayer.display.setCurrent(currentForm);
	}

	public final void showTextForm(String title, MusicFile song)
	{
		if (song == null) {
			return;
		}
		currentForm = new Form(title);
		int cols = 30;
		if (song.getName() != null && song.getName().length() >= 30)
			cols = song.getName().length();
		final TextField field = new TextField(AppState.strings[51], song.getName(), cols, 0);
		currentForm.addCommand(new Command(AppState.strings[17], 4, 0));
		currentForm.addCommand(new Command(AppState.strings[53], 2, 0));
		currentForm.setCommandListener(new SongRenameListener(this, field, song));
		currentForm.append(field);
		resetInputState();
		KuGouPlayer.display.setCurrent(currentForm);
	}

	public final void resetInputState() {
		playScreen.onHide();
		settingsScreen.hide();
		pendingKey = 0;
		releasedKey = 0;
		heldKey = 0;
		keyDown = 0;
		keyHoldTicks = 0;
	}

	public final void showEditForm(MusicFile song) {
		String[] fields = ChoiceOption.splitFields(song, true);
		Form formView = new Form(AppState.strings[57]);
		String track = fields[0];
		int trackLen = 15 > track.length() ? 15 : track.length();
		final TextField trackField = new TextField(AppState.strings[58], track, trackLen, 0);
		formView.append(trackField);
		String artist = fields[1];
		int artistLen = 15 > artist.length() ? 15 : artist.length();
		final TextField artistField = new TextField(AppState.strings[59], artist, artistLen, 0);
		formView.append(artistField);
		formView.addCommand(new Command(AppState.strings[17], 4, 0));
		formView.addCommand(new Command(AppState.strings[53], 2, 0));
		formView.setCommandListener(new CreateConfirmListener(this, song, trackField, artistField));
		resetInputState();
		KuGouPlayer.display.setCurrent(formView);
	}

	private void drawProgressBar(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (AppState.seekMode) {
			if (ThemeResources.volumeBg != null) {
				MediaUtils.drawImage(ThemeResources.volumeBg, ThemeResources.volumeBgPos[0],
						ThemeResources.volumeBgPos[1], g);
			}
			Image icon;
			int totalSteps = 100 / ThemeResources.volumeLayout[0];
			int filledSteps = AppState.volume / totalSteps
					+ (AppState.volume % totalSteps != 0 ? 1 : 0);
			int barSpacing = ThemeResources.volumeLayout[1];
			for (int i = 0; i < ThemeResources.volumeLayout[0]; i++)
				if (filledSteps > i) {
					icon = ThemeResources.volumeIcons[1];
					if (icon != null)
						if (ThemeResources.volumeLayout[6] == 0)
							g.drawImage(icon, ThemeResources.volumeLayout[4]
									+ i * barSpacing, ThemeResources.volumeLayout[5], 20);
						else
							g.drawImage(icon, ThemeResources.volumeLayout[4],
									ThemeResources.volumeLayout[5] - i * barSpacing, 20);
				} else {
					icon = ThemeResources.volumeIcons[0];
					if (icon != null)
						if (ThemeResources.volumeLayout[6] == 0)
							g.drawImage(icon, ThemeResources.volumeLayout[2] + i
									* barSpacing, ThemeResources.volumeLayout[3], 20);
						else
							g.drawImage(icon, ThemeResources.volumeLayout[2],
									ThemeResources.volumeLayout[3] - i * barSpacing, 20);
				}

			int selected = 0;
			int deselected = 0;
			switch (AppState.volumeAction) {
			case 0:
				selected = 2;
				deselected = 0;
				break;
			case 1:
				selected = 3;
				deselected = 0;
				break;
			case 2:
				selected = 2;
				deselected = 1;
				break;
			default:
				break;
			}
			Image iconOn = ThemeResources.volumeArrows[selected];
			Image iconOff = ThemeResources.volumeArrows[deselected];
			if (iconOn != null && iconOff != null)
				if (ThemeResources.volumeLayout[6] == 0) {
					g.drawImage(iconOn, ThemeResources.volumeArrowPos[0],
							ThemeResources.volumeArrowPos[1], 20);
					g.drawImage(iconOff, ThemeResources.volumeArrowPos[2],
							ThemeResources.volumeArrowPos[3], 20);
				} else {
					g.drawImage(iconOff, ThemeResources.volumeArrowPos[0],
							ThemeResources.volumeArrowPos[1], 20);
					g.drawImage(iconOn, ThemeResources.volumeArrowPos[2],
							ThemeResources.volumeArrowPos[3], 20);
				}
		}
	}

	public final void redrawCurrent()
	{
		AppState.repaintNeeded = true;
		drawScreenContent(offscreenGraphics);
	}

	public final void playerUpdate(Player player, String action, Object data)
	{
		if (action == "deviceUnavailable")
			audio.playing = false;
		else if (action == "deviceAvailable")
		{
			audio.resume();
			audio.seekTo(AppState.positionMark);
		} else if (action == "started")
			audio.playing = true;
		else if (action == "stopped")
		{
			audio.playing = false;
			AppState.positionMark = 0L;
		} else if (action == "endOfMedia")
		{
			audio.playing = false;
			AppState.positionMark = 0L;
			if (!audio.streaming)
				endOfMediaPending = true;
		} else if (action == "closed")
		{
			audio.playing = false;
			AppState.theme.setEnabled(false);
			AppState.singerLoader.clear(true);
		}
		AppState.spectrumBars.setActive(audio.playing);
	}

	public final void onComplete(DownloadItem item)
	{
		String filePath = item.path;
		if (filePath.startsWith("file:///"))
			filePath = filePath.substring(8);
		if (audio.streaming || item.path.indexOf("buffer.") != -1)
			return;
		if (item.path.indexOf("m4a") == -1 && item.path.indexOf("mp3") == -1)
			return;
		MusicFile song = new MusicFile(filePath);
		audio.addSong(song);
		settingsScreen.refreshList();
		audio.writeDatabase();
	}

}
