/*
 * Runs the player's full-screen canvas. A background thread ticks at AppState.frameRate and turns
 * raw key presses into short-press, long-press and release events; it also drives playback,
 * timers, notices and screen transitions, then requests a repaint. Screens are integer codes in
 * screenState (1 splash, 2 lyrics panel, 3 play screen, 4 library, 5 links list, 6 browser, 7
 * settings, 8 help, 10 downloads, 12 splash player); within this class only setScreen assigns it,
 * calling each screen's leave and enter hooks. drawScreenBackground fills an off-screen image,
 * while drawScreenContent and the overlays draw straight onto the screen graphics. The key, player
 * and download callbacks mostly set fields and AppState flags that the tick loop or PAINT act on
 * later.
 */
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

import kg.KuGouPlayer;

/**
 * Besides painting, the canvas is the listener for dialog panels (onPanelAction), finished
 * downloads (onComplete) and the media player (playerUpdate), and it is the Runnable of its own
 * tick thread.
 */
public final class MainCanvas extends Chensj implements PanelListener, DownloadListener, Runnable, PlayerListener
{
	private KuGouPlayer midlet;
	private Thread thread = null;

	/**
	 * While true, keys go to the equalizer editor and both paint passes draw only the equalizer.
	 * Pressing -7 in that mode clears it and first copies the levels into customEqLevels.
	 */
	public boolean editingCustomEq;

	/**
	 * Captured on the first PAINT call and reused for every later frame; it stays null until the
	 * canvas has painted once.
	 */
	private Graphics screenGraphics;
	/**
	 * Screen-sized buffer holding the current screen's background. PAINT copies it to the screen
	 * before drawing content and overlays on top, so content changes alone do not require
	 * redrawing the background.
	 */
	private Image offscreenImage;
	public Graphics offscreenGraphics;

	public PlaylistManager audio;

	private SplashScreenPlayer splashScreenPlayer;
	public SplashScreen splashScreen;

	private PlayerPanel lyricsScreen;
	private PlayScreen playScreen;
	public LibraryScreen libraryScreen;
	public SettingsScreen settingsScreen;
	private HelpMenuScreen helpScreen;

	private Form currentForm;

	/**
	 * Slide transition state. slideX runs from plus or minus half the screen width until it passes
	 * the full width, in steps computed in run, and PAINT shifts the content by it. slideY is kept
	 * at 0.
	 */
	private boolean sliding;
	private boolean slideLeft;
	private int slideX;
	private int slideY;

	/**
	 * Key pipeline shared by the key callbacks and the tick thread. keyPRESSED sets pendingKey;
	 * run promotes it to longPressKey once keyHoldTicks passes keyRepeatDelay; keyRELEASED either
	 * turns it into shortPressKey or copies longPressKey into releasedLongPressKey, which the next
	 * tick handles once.
	 */
	private int pendingKey;
	private int keyDown;
	private int shortPressKey;
	private int longPressKey;
	private int releasedLongPressKey;
	private int keyHoldTicks;

	/**
	 * Set by playerUpdate when a non-streaming track ends; updateBacklight consumes it on the tick
	 * thread and either replays the track or moves to the next one.
	 */
	private boolean endOfMediaPending = false;
	/**
	 * Backlight timeout state. keyPRESSED sets keyJustPressed, updateBacklight then stamps
	 * lightStartTime and keeps the lights on until backlightTimeout milliseconds have passed.
	 */
	boolean keyJustPressed = false;
	private boolean lightFading = false;
	private long lightStartTime = 0L;
	/**
	 * Equalizer levels taken from the editor when it is closed; run writes them to RecordStorage
	 * on exit.
	 */
	public int[] customEqLevels;

	/**
	 * Key-lock lighting. lockTimerStarted makes PAINT start the DelayedFlagTask thread only once,
	 * PAINT switches the lights off while lockLightsOff is true, and keyPRESSED clears
	 * lockLightsOff on every press.
	 */
	boolean lockLightsOff = false;
	boolean lockTimerStarted = false;

	private boolean paused = false;
	/**
	 * Now-playing ticker state used by drawScreenContent on screen 3. scrollDelay is the wait in
	 * paint calls before moving, scrollStep the pixels per move, and scrollIndex with scrollPixelY
	 * drive the vertical roll between lines.
	 */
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

	/**
	 * Current screen code; change it through setScreen so the leave and enter hooks run and
	 * AppState.lastScreen stays consistent.
	 */
	public int screenState;

	/**
	 * Set by keyPRESSED for left moves (-3 or 7, direction 0) and right moves (-4 or 9, direction
	 * 1). The tick thread performs the actual switch and slide.
	 */
	private boolean transitionPending;
	private int transitionDirection;

	private DownloadScreen downloadScreen;

	/**
	 * Takes the screen size from the base class's view size and publishes it to AppState. Screens
	 * narrower than 180 pixels switch to the "mid" skin and layout 2 here, before initScreens
	 * loads any skin image from AppState.skinPath.
	 */
	public MainCanvas()
	{
		midlet = KuGouPlayer.instance;
		setFullScreenMode(true);
		screenWidth = this.getViewWidth();
		AppState.screenWidth = screenWidth;
		screenHeight = this.getViewHeight();
		AppState.screenHeight = screenHeight;
		if (screenWidth < 180) {
			AppState.skinPath = "mid";
			AppState.layoutIndex = 2;
		}
		offscreenImage = Image.createImage(screenWidth, screenHeight);
		offscreenGraphics = offscreenImage.getGraphics();
	}

	/**
	 * Builds the playlist manager first because every screen takes it. It then restores saved
	 * downloads, queuing a resume prompt when any remain, and creates the screens and shared
	 * widgets. It shows screen 1 and only then starts the tick thread, so run finds all of them
	 * created.
	 */
	public final void initScreens()
	{
		audio = new PlaylistManager();
		audio.setPlayerListener(this);
		AppState.theme = new LyricsEngine();
		AppState.singerLoader = new SingerImageLoader();
		AppState.updateChecker = new UpdateChecker();
		AppState.downloadManager = new DownloadManager(3, 5, "ddongdownloadlist");
		AppState.downloadManager.setListener(this);
		AppState.downloadManager.loadState();
		if (AppState.downloadManager.getCount() > 0)
			AppState.resumePrompt = true;

		splashScreenPlayer = new SplashScreenPlayer(this.audio);
		splashScreen = new SplashScreen(this.audio);
		lyricsScreen = new PlayerPanel(this.audio);
		playScreen = new PlayScreen(this.audio);
		libraryScreen = new LibraryScreen(this.audio);
		settingsScreen = new SettingsScreen(this.audio);
		helpScreen = new HelpMenuScreen(this.audio);
		downloadScreen = new DownloadScreen(this.audio);

		AppState.browserScreen = new BrowserScreen();
		AppState.linksScreen = new ListScreen();
		AppState.ringtoneOrder = new RingtoneOrder();

		// AppState.equalizer exists only when equalizerSupported is set; the editingCustomEq paths
		// call it without a null check.
		if (AppState.equalizerSupported)
		{
			AppState.equalizer = new Equalizer();
			AppState.equalizer.setSize(screenWidth, screenHeight);
			AppState.equalizer.layoutBands();
		}

		AppState.spectrum = new SpectrumBars(screenWidth, screenHeight);
		AppState.windowStack = new WindowStack(this);
		AppState.mainMenu = new PopupMenu("Главное меню");
		AppState.loadingImages = new Image[2];
		AppState.loadingImages[0] = Drawing.loadImage(AppState.skinPath + "/loading_off");
		AppState.loadingImages[1] = Drawing.loadImage(AppState.skinPath + "/loading_on");
		Image tipsBg = Drawing.loadImage(AppState.skinPath + "/popupTips_bg");
		TextScroller.init(tipsBg, (screenWidth - tipsBg.getWidth()) / 2, 0);
		// noticeRects is indexed by layoutIndex - 1, so layoutIndex has to be at least 1 here; the
		// constructor sets 2 for narrow screens.
		AppState.scroller = new ScrollingText(
				AppState.noticeRects[AppState.layoutIndex - 1][0],
				AppState.noticeRects[AppState.layoutIndex - 1][1],
				AppState.noticeRects[AppState.layoutIndex - 1][2],
				AppState.noticeRects[AppState.layoutIndex - 1][3]);
		// Entering the splash state before the thread starts means the first tick already
		// dispatches to splashScreen.update.
		this.setScreen(1);

		AppState.volumeBarShown = false;
		AppState.volumeBarTicks = 0;
		thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	/**
	 * Each pass checks the sleep timer and the alarm, runs the key pipeline, and (outside splash
	 * states 1 and 12) services buffering, prompts, deferred playback, notices, idle state,
	 * transitions and slides. It then calls the current screen's update, requests a repaint and
	 * sleeps for the rest of the frame. An exception in a pass is printed and the loop goes on;
	 * leaving the loop saves state and exits the MIDlet.
	 */
	public final void run()
	{
		AppState.running = true;
		while (AppState.running)
		{
			try
			{
				long startMillis = System.currentTimeMillis();

				// The sleep timer compares sleepTime with the seconds of the current day. With
				// sleepNextDay set, it first waits for the clock to wrap. Example: a timer for
				// 01:00 (3600) set at 23:00 keeps the flag until 00:10 (600 < 3600), then breaks
				// the loop at 01:00, which ends the application.
				if (AppState.sleepOn)
				{
					if (!AppState.sleepNextDay)
					{
						if (AppState.sleepTime <= MediaUtils.getSecondsOfDay())
							break;
					} else if (AppState.sleepTime > MediaUtils.getSecondsOfDay())
						AppState.sleepNextDay = false;
				}

				// The alarm is not checked on the splash states. When alarmTime has passed, the
				// alarm is cleared and saved to the "alarmClock" store before the notice is
				// pushed, so it does not fire again after a restart. Playback is released, and the
				// settings screen drops its alarm checkbox if it is showing.
				if (AppState.alarmOn && screenState != 12 && screenState != 1)
					if (AppState.alarmTime > 0L && System.currentTimeMillis() > AppState.alarmTime)
					{
						AppState.alarmTime = 0L;
						AppState.alarmOn = false;
						StateStore store = new StateStore("alarmClock");
						store.saveState(AppState.alarmOn, AppState.alarmTime, AppState.alarmHour, AppState.alarmMinute);
						AppState.windowStack.push(new ScrollText("Помощь", "Время", "Ок", null, 26));
						if (audio.playing)
							audio.releasePlayer();
						if (screenState == 7)
							settingsScreen.clearAlarmCheck();
					}

				// While the MIDlet's static paused flag is set, only updateBacklight runs each
				// pass.
				if (!KuGouPlayer.paused)
				{
					// a released seek key applies the pending seek position
					if (releasedLongPressKey != 0) {
						int key = releasedLongPressKey;
						// Restores the play state recorded when the seek began: seekState 1 means
						// the track was playing and was paused for seeking, 2 means it was not
						// playing. The playing flag turns true only when playerUpdate receives
						// "started", so it may still read false right after resume. In that case
						// seekState 2 pauses again and otherwise pause and resume are issued.
						if (AppState.seekActive && (key == KEY_NUM4 || key == KEY_NUM6 || key == -13 || key == -14)) {
							if (!audio.playing)
								audio.resume();
							audio.seekTo(AppState.seekPosition);
							if (!audio.playing) {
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
						releasedLongPressKey = 0;
					}

					// keyDown lives only until the next tick.
					if (keyDown != 0) {
						keyDown = 0;
					}

					// Example with keyRepeatDelay 5: the check compares the old count, so the key
					// becomes a long press when keyHoldTicks was 6. A release while the count is
					// below 5 becomes a short press. A release at 5 or 6 yields neither, because
					// keyRELEASED then copies only the still-zero longPressKey.
					if (pendingKey != 0) {
						if (keyHoldTicks++ > AppState.keyRepeatDelay) {
							longPressKey = pendingKey;
							pendingKey = 0;
						}
					} else if (shortPressKey != 0) {
						// short press of 4/6 switches tracks
						int key = shortPressKey;
						// Track switching is ignored while the playlist chooser, folder browser or
						// main menu is open. On settings (state 7) only -13 and -14 switch tracks,
						// leaving 4 and 6 to that screen. With no current song, the library queue
						// "allmusic*" is loaded first. The track is not started here;
						// playPendingFlag defers playPending to a later tick.
						if (!AppState.playlistChooserOpen && !AppState.folderBrowserOpen && !AppState.mainMenu.isOpen()) {
							if (key == KEY_NUM4 && screenState != 7 || key == -13) {
								if (!AppState.playPendingFlag) {
									audio.setPendingToCurrent();
									AppState.playPendingTicks = 0;
								}
								if (audio.getCurrentSong() == null) {
									audio.setQueue("allmusic*", 0);
								}
								AppState.pendingMode = 0;
								audio.selectPrevious();
								AppState.playPendingFlag = true;
							} else if (key == KEY_NUM6 && screenState != 7 || key == -14) {
								if (audio.getCurrentSong() == null) {
									audio.setQueue("allmusic*", 0);
								}
								AppState.pendingMode = 1;
								audio.selectNext();
								AppState.playPendingFlag = true;
							}
						}
						shortPressKey = 0;
					} else if (longPressKey != 0) {
						// long press: volume or seeking
						int key = longPressKey;
						// longPressKey stays set until release, so this branch runs on every tick
						// while the key is held, which repeats the action. It is handled by the
						// first that applies: the equalizer editor, the window stack, the volume
						// bar, then scrubbing on 4/6 (-13/-14). Nothing runs during a slide or a
						// scan dialog (subMode non-zero).
						if (!sliding && AppState.subMode == 0)
						{
							if (editingCustomEq) {
								AppState.equalizer.handleKey(key);
							} else if (AppState.windowStack.hasItems()) {
								AppState.windowStack.handleKey(key);
							} else if (!AppState.mainMenu.isOpen()) {
								if (AppState.volumeBarShown) {
									// Volume moves 10 per tick within 0..100; on the library
									// screen (4) only 8 and 2 count, leaving -1 and -2 to the
									// list. Example: volume 95 held up gives 100 and stays there.
									if (screenState == 4 ? key == KEY_NUM8 : (key == -2 || key == KEY_NUM8)) {
										AppState.volume = Math.max(0, AppState.volume - 10);
										audio.setVolume(AppState.volume);
										AppState.volumeAction = 1;
									} else if (screenState == 4 ? key == KEY_NUM2 : (key == -1 || key == KEY_NUM2)) {
										AppState.volume = Math.min(100, AppState.volume + 10);
										audio.setVolume(AppState.volume);
										AppState.volumeAction = 2;
									}
								} else if (key == KEY_NUM4 || key == -13) {
									// The first scrub tick records whether the track was playing
									// (seekState 1, then pauses it) or not (2). That value is what
									// the release branch above uses to restore playback.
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
									// Each tick moves the pending target back 4,000,000
									// microseconds, the unit MediaUtils.microsToSeconds converts,
									// that is four seconds, clamped at 0. Example: from 10 s,
									// three held ticks give 6 s, 2 s, then 0. The player itself is
									// only sought on release.
									AppState.seekPosition -= 4000000L;
									if (AppState.seekPosition < 0L)
										AppState.seekPosition = 0L;
									AppState.positionMark = AppState.seekPosition;
									AppState.lastInputTime = System.currentTimeMillis();
								} else if (key == KEY_NUM6 || key == -14) {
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
									// Forward scrubbing is capped 1000 units below
									// getBufferedTime(), so the target never passes the buffered
									// end. Example: buffered 60,000,000 limits the target to
									// 59,999,000.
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
						// Everything up to the per-screen dispatch below is skipped on the splash
						// states 1 and 12.
						if (screenState != 1 && screenState != 12) {
							audio.updateBuffer();

							// onPanelAction recognises this prompt by rebuilding the same text
							// with the current download count, so the two string expressions must
							// stay identical.
							if (AppState.resumePrompt) {
								AppState.windowStack.push(new ScrollText("提示", "У вас имеется" + AppState.downloadManager.getCount()
										+ "Трек не загружен,продолжить загрузку?", "确定", "取消", 26));
								AppState.resumePrompt = false;
							}

							// onPanelAction only sets these requests after dismissing the dialog;
							// the link is opened on this thread on the next tick. platformRequest
							// failures are swallowed.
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
									KuGouPlayer.instance.
											platformRequest(AppState.platformUrl);
								} catch (Exception e)
								{
								}
							}

							// Clears the '*' press count once idleTicks reaches keyRepeatDelay.
							// keyPRESSED zeroes idleTicks on each '*', so two presses within that
							// many ticks toggle the key lock.
							if (AppState.pendingCount != 0 && AppState.idleTicks++ >= AppState.keyRepeatDelay)
								AppState.pendingCount = 0;

							// The deferred track change fires when the old playPendingTicks value
							// exceeds 3, that is on the fifth tick after it was zeroed. On the
							// play screen it also sets the overlay flags and repaints at once
							// before playPending starts the selected track.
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
								audio.playPending();
								if (AppState.animEnabled)
									AppState.spectrum.resetHeights();
							}

							// For a local file, markCurrentPlayed runs a few ticks after the title
							// change; streams clear the flag without marking. A failure is printed
							// and the flag is still cleared, so the call is not retried.
							if (AppState.titleChanged)
							{
								if (audio.streaming)
									AppState.titleChanged = false;
								else if (AppState.playTicks++ > 3L)
								{
									try
									{
										audio.markCurrentPlayed();
									} catch (Exception e)
									{
										e.printStackTrace();
									}
									AppState.titleChanged = false;
								}
							}
							// Once the LyricsEngine in AppState.theme reports ready, the message
							// queue is rebuilt. It holds the server message when there are no
							// lyrics and the server directive when no singer image loaded. The
							// else branch posts the messages only after refreshNeeded has been
							// cleared.
							if (AppState.refreshNeeded)
							{
								if (AppState.theme.isReady())
								{
									AppState.refreshNeeded = false;
									boolean shouldShow = false;
									AppState.messageQueue = new Vector();
									if (!AppState.theme.hasLyrics() && AppState.serverMessage != "") {
										AppState.messageQueue.addElement(AppState.serverMessage);
										shouldShow = true;
									}
									if (!AppState.singerLoader.isLoaded() && AppState.serverDirective != "") {
										AppState.messageQueue.addElement(AppState.serverDirective);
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
								AppState.spectrum.update();

							TextScroller.tick();

							if (AppState.noticePending)
								MediaUtils.checkNotice();

							// The volume bar hides itself after more than 30 ticks without a key
							// press (keyPRESSED zeroes volumeBarTicks). It then re-reads the
							// volume from the player when one is playing, so the displayed level
							// follows the real one.
							if (AppState.volumeBarShown) {
								AppState.repaintNeeded = true;
								if (AppState.volumeBarTicks++ > 30) {
									if (audio.isPlaying())
										AppState.volume = audio.getVolume();
									AppState.volumeBarTicks = 0;
									AppState.volumeBarShown = false;
								}
							}

							// After 5000 ms without input, or before any input (lastInputTime 0),
							// the play screen goes idle. showSeekOverlay sets idleReset, which
							// wakes it here and restarts the timer. suspendIdle forces it out of
							// idle and zeroes the timer.
							if (!AppState.suspendIdle)
							{
								if (AppState.lastInputTime == 0L || System.currentTimeMillis() - AppState.lastInputTime >= 5000L) {
									if (!this.playScreen.idle)
										this.playScreen.setIdle(true);
								} else if (this.playScreen.idle && AppState.idleReset) {
									AppState.idleReset = false;
									AppState.lastInputTime = System.currentTimeMillis();
									this.playScreen.setIdle(false);
								}
							} else if (this.playScreen.idle) {
								AppState.idleReset = false;
								AppState.lastInputTime = 0L;
								this.playScreen.setIdle(false);
							}
							this.playScreen.tick();
							AppState.idleReset = false;

							// Screens 2, 3 and 4 or 5 form a ring. Direction 0 goes 3→2 and 4/5→3
							// with a slide, and 2→4 without one. Direction 1 goes 2→3 and 3→5 (or
							// 4 when useListScreen is off) with a slide, and 4/5→2 without one. On
							// screen 6, after its first run, the keys switch browser tabs instead.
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
										if (AppState.browserScreen.firstRun) {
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
										} else if (AppState.browserScreen.listView.tabSelected && !AppState.browserScreen.historyOpen) {
											if (this.transitionDirection == 0) {
												AppState.browserScreen.listView.switchTab(true);
											} else {
												AppState.browserScreen.listView.switchTab(false);
											}
										}
										break;
									default:
										break;
								}
								// The new screen's content is drawn into the off-screen image
								// here, before the slide loop starts repainting.
								if (this.transitionPending) {
									this.drawScreenContent(offscreenGraphics);
								}
								this.transitionPending = false;
							}
							// This loop holds the tick thread until the slide ends, painting each
							// frame synchronously. Example: width 240 and slideSteps 6 give a step
							// of 20. A left slide starts at -120 and PAINT shifts content by
							// slideX + 240, so frames show 100, 80 … 0; at -260 the slide stops
							// and the final repaint is a normal one.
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
							// Lyrics are synced to the media time except during scrubbing, on
							// splash states, and on layout 2's lyrics screen while the main menu
							// is open.
							if ((AppState.layoutIndex != 2 || screenState != 2 || !AppState.mainMenu.isOpen())
									&& screenState != 1 && screenState != 12 && !AppState.seekActive) {
								AppState.theme.syncTime(audio.getMediaTime());
							}
						}

						// Per-screen work for this tick. State 1 is reached even though the block
						// above is skipped for it.
						switch (screenState) {
							case 1:
								splashScreen.update();
								break;
							case 2:
								lyricsScreen.update();
								break;
							case 3:
								playScreen.update();
								break;
							case 4:
								libraryScreen.processKeys();
								break;
							case 5:
								AppState.linksScreen.update();
								break;
							case 6:
								AppState.browserScreen.handleKey();
								break;
							case 7:
								settingsScreen.tick();
								break;
							case 8:
								helpScreen.update();
								break;
							case 10:
								downloadScreen.processKeys();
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

				// Frame pacing: a budget of 1000 / frameRate ms. Example: frameRate 20 gives 50
				// ms, and a 30 ms pass sleeps 20 ms; a pass over budget still sleeps 5 ms so other
				// threads get to run.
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

		// On exit, settings, custom equalizer levels, the playback position and the download list
		// are saved only when downloadsEnabled is set; the MIDlet exits in either case.
		if (AppState.downloadsEnabled)
		{
			RecordStorage.setCustomEq(customEqLevels);
			RecordStorage.savePlayerSettings();
			RecordStorage.saveState(audio.getMediaTime());
			AppState.downloadManager.saveState();
		}
		this.midlet.exit();
	}

	/**
	 * Runs every pass, also while paused. It first starts the next track after an end of media,
	 * then keeps positionMark at the furthest media time, which playerUpdate seeks back to when
	 * the device becomes available again. Finally it manages the backlight, except while the keys
	 * are locked, when PAINT sets the lights.
	 */
	private void updateBacklight()
	{
		if (!AppState.running)
			return;
		if (endOfMediaPending)
		{
			AppState.theme.reset();
			endOfMediaPending = false;
			if (audio.looping) {
				audio.playAt(audio.getCurrentIndex());
			} else {
				audio.stopPlayer();
				audio.playNext();
			}
		}
		AppState.positionMark = Math.max(AppState.positionMark, audio.getMediaTime());
		if (AppState.keysLocked)
			return;
		// The lights stay at level 80 on the lyrics screen when backlightScope is 0, and
		// everywhere when it is 1. Otherwise a positive backlightTimeout keeps them on after each
		// key press and switches them off once that many milliseconds have passed.
		if ((screenState == 2 && AppState.backlightScope == 0)
				|| AppState.backlightScope == 1)
			DeviceControl.setLights(0, 80);
		else if (AppState.backlightTimeout > 0)
			if (keyJustPressed) {
				lightStartTime = System.currentTimeMillis();
				keyJustPressed = false;
				lightFading = true;
			} else if (lightFading)
				if (System.currentTimeMillis() - lightStartTime >= AppState.backlightTimeout) {
					DeviceControl.setLights(0, 0);
					lightFading = false;
				} else
					DeviceControl.setLights(0, 80);
	}

	/**
	 * Marks fresh input: idleReset makes the next tick bring the play screen out of idle, and
	 * lastInputTime restarts the five-second idle timer.
	 */
	private static void showSeekOverlay() {
		AppState.idleReset = true;
		AppState.lastInputTime = System.currentTimeMillis();
	}

	/**
	 * Draws a frame: the splash logo when requested, otherwise the off-screen background plus live
	 * content, with sliding content offset by slideX. Outside the splash states it adds the status
	 * icon, soft keys, bottom bar text, menus, popups and their slide animations, and the key-lock
	 * shade. A SoftKeyDialog is painted last, over everything.
	 */
	public final void PAINT(Graphics g)
	{
		if (!AppState.running)
			return;
		if (screenGraphics == null)
			screenGraphics = g;
		if (screenGraphics != null) {
			AppState.framePainted = true;
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			// Centres menuBg. Subtraction binds tighter than >>, so the expression is (screenWidth
			// - width) / 2; for example 240 and 200 give 20. The state icon sits 10 pixels in from
			// the left and is centred vertically.
			if (AppState.splashPending) {
				AppState.splashPending = false;
				int splashX = screenWidth - ThemeResources.menuBg.getWidth() >> 1;
				int splashY = screenHeight - ThemeResources.menuBg.getHeight() >> 1;
				screenGraphics.drawRGB(ThemeResources.menuBg.getPixels(), 0,
						ThemeResources.menuBg.getWidth(), splashX, splashY,
						ThemeResources.menuBg.getWidth(), ThemeResources.menuBg.getHeight(), true);
				int logoY = splashY + (ThemeResources.menuBg.getHeight()
						- ThemeResources.stateIcons[AppState.splashFrame].getHeight() >> 1);
				screenGraphics.drawImage(ThemeResources.stateIcons[AppState.splashFrame], splashX + 10, logoY, 20);
			} else {
				// During a slide, the background is redrawn only when needsRedraw asks for it. The
				// content is drawn with a horizontal translation, and the translation is then
				// undone by subtracting the current translate X.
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
					// Without a pending full repaint, on states 2, 4, 5 and 6 the background is
					// copied under a clip: the list region for 4 and 5 (the whole screen for 2 and
					// 6), then the bottom bar. This avoids copying the whole image each frame.
					// Help (8) copies it only when repaintNeeded is set.
					if (!AppState.skipBackground && !AppState.repaintNeeded
							&& (screenState == 2 || screenState == 4
							|| screenState == 5 || screenState == 6)) {
						int[] clipRegion = null;
						switch (screenState) {
							case 4:
								clipRegion = libraryScreen.getContentBox().getClipRect(
										libraryScreen.getContentBox().getHeight(),
										ThemeResources.listItemValues[5], ThemeResources.listItemValues[6]);
								break;
							case 5:
								clipRegion = AppState.linksScreen.getMenu().getClipRect(
										AppState.linksScreen.getMenu().getHeight(),
										ThemeResources.listItemValues[5], ThemeResources.listItemValues[6]);
								break;
							default:
								break;
						}
						if (clipRegion != null) {
							screenGraphics.setClip(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
						}
						screenGraphics.drawImage(offscreenImage, 0, 0, 20);
						screenGraphics.setClip(ThemeResources.bottomBarBgValues[0], ThemeResources.bottomBarBgValues[1],
								ThemeResources.bottomBarBg.getWidth(), ThemeResources.bottomBarBg.getHeight());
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
						// The activity icon advances one frame every second paint (queueTicks / 2
						// modulo the frame count). Its position depends on layout and on widths
						// under 200; without an activity, the sound on/off icon is drawn instead.
						if (AppState.animActive) {
							AppState.repaintNeeded = true;
							int animX;
							int animY;
							if (AppState.layoutIndex != 1) {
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
									screenGraphics.drawImage(ThemeResources.linksIcons[AppState.queueTicks / 2 % ThemeResources.linksIcons.length],
											animX, animY, 20);
									break;
								case 1:
									screenGraphics.drawImage(ThemeResources.downloadIcons[AppState.queueTicks / 2 % ThemeResources.downloadIcons.length],
											animX, animY, 20);
									break;
								case 2:
									screenGraphics.drawImage(ThemeResources.searchIcons[AppState.queueTicks / 2 % ThemeResources.searchIcons.length],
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
							screenGraphics.drawImage(AppState.soundOn ? ThemeResources.miniIcon : ThemeResources.connectUnableIcon,
									animX, animY, 20);
						}
					}

					// Soft-key images are chosen from the most specific state that applies: an
					// open SoftKeyDialog, the full-screen notice, the playlist chooser, the main
					// menu, the ringtone order panel, then the per-screen rules. The right key is
					// placed at screenWidth minus its width and the left margin.
					SoftKeyDialog overlay = AppState.dialog;
					if (overlay != null && !overlay.isDismissed()) {
						overlay.paintSoftKeys(screenGraphics);
					} else {
						if (AppState.fullscreenNotice) {
							screenGraphics.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
							screenGraphics.drawImage(ThemeResources.softKeys[2],
									screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
									ThemeResources.softKeyPos[1], 20);
						} else if (AppState.playlistChooserOpen) {
							screenGraphics.drawImage(ThemeResources.softKeys[7], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
							screenGraphics.drawImage(ThemeResources.softKeys[3],
									screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
									ThemeResources.softKeyPos[1], 20);
						} else if (!AppState.folderBrowserOpen && !AppState.windowStack.hasItems()) {
							if (!AppState.mainMenu.isOpen()) {
								if (AppState.subMode == 0) {
									if (!AppState.ringtoneOrder.purchaseMode && !AppState.ringtoneOrder.downloadMode) {
										switch (screenState) {
											case 2:
											case 3:
												screenGraphics.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
												screenGraphics.drawImage(ThemeResources.softKeys[6],
														screenWidth - ThemeResources.softKeys[6].getWidth() - ThemeResources.softKeyPos[0],
														ThemeResources.softKeyPos[1], 20);
												break;
											case 4:
												if (libraryScreen.getMode() == 1) {
													screenGraphics.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
													screenGraphics.drawImage(ThemeResources.softKeys[6],
															screenWidth - ThemeResources.softKeys[6].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												} else {
													screenGraphics.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
													screenGraphics.drawImage(ThemeResources.softKeys[3],
															screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												}
												break;
											case 5:
												if (AppState.linksScreen.hasSelection()) {
													screenGraphics.drawImage(ThemeResources.softKeys[3],
															screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												} else if (AppState.linksScreen.isIdle()) {
													screenGraphics.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
												} else {
													screenGraphics.drawImage(ThemeResources.softKeys[2],
															screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												}
												break;
											case 6:
												if (AppState.browserScreen.listView.showingPrompt) {
													screenGraphics.drawImage(ThemeResources.softKeys[8], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
													screenGraphics.drawImage(ThemeResources.softKeys[2],
															screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												} else if (AppState.browserScreen.listView.loadState == 2) {
													screenGraphics.drawImage(ThemeResources.softKeys[2],
															screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												} else {
													screenGraphics.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
													screenGraphics.drawImage(ThemeResources.softKeys[3],
															screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
															ThemeResources.softKeyPos[1], 20);
												}
												break;
											case 7:
												if (!settingsScreen.showPrompt) {
													if (settingsScreen.inListPopup) {
														screenGraphics.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
														screenGraphics.drawImage(ThemeResources.softKeys[2],
																screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
																ThemeResources.softKeyPos[1], 20);
													} else if (settingsScreen.inCheckboxList) {
														screenGraphics.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
														screenGraphics.drawImage(ThemeResources.softKeys[2],
																screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
																ThemeResources.softKeyPos[1], 20);
													} else if (!settingsScreen.sleepEditing && !settingsScreen.alarmEditing) {
														screenGraphics.drawImage(ThemeResources.softKeys[9], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
														screenGraphics.drawImage(ThemeResources.softKeys[3],
																screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
																ThemeResources.softKeyPos[1], 20);
													} else {
														screenGraphics.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
														screenGraphics.drawImage(ThemeResources.softKeys[2],
																screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
																ThemeResources.softKeyPos[1], 20);
													}
												}
												break;
											case 10:
												screenGraphics.drawImage(ThemeResources.softKeys[0], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
												screenGraphics.drawImage(ThemeResources.softKeys[3],
														screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
														ThemeResources.softKeyPos[1], 20);
												break;
											default:
												break;
										}
									} else if (AppState.ringtoneOrder.busy || AppState.ringtoneOrder.showingDialog) {
										if (!AppState.ringtoneOrder.isReady()) {
											screenGraphics.drawImage(ThemeResources.softKeys[2],
													screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
													ThemeResources.softKeyPos[1], 20);
										}
									} else {
										screenGraphics.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
										screenGraphics.drawImage(ThemeResources.softKeys[3],
												screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0],
												ThemeResources.softKeyPos[1], 20);
									}
								}
							} else {
								screenGraphics.drawImage(ThemeResources.softKeys[1], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
								screenGraphics.drawImage(ThemeResources.softKeys[2],
										screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
										ThemeResources.softKeyPos[1], 20);
							}
						}

						// The bottom bar shows one item, in this order of priority: the blinking
						// hint, the scrolling notice, a timed notice, then the clock.
						screenGraphics.setFont(ThemeResources.fontTable[26]);
						// Blinks with a period of 10 paints: the arrow for hintTicks 1..5, then
						// the "press 5" text for 6..10, after which the count restarts.
						if (AppState.hintShown) {
							AppState.hintTicks++;
							if (AppState.hintTicks <= 5) {
								screenGraphics.drawImage(ThemeResources.arrowIcon, screenWidth / 2,
										screenHeight - ThemeResources.statusBarBg.getHeight() / 2, 3);
							} else {
								screenGraphics.setColor(16777215);
								screenGraphics.drawString("Нажмите \"5\"", screenWidth / 2,
										screenHeight
												- (ThemeResources.statusBarBg.getHeight() + ThemeResources.fontHeights[26]) / 2,
										17);
							}
							if (AppState.hintTicks >= 10)
								AppState.hintTicks = 0;
						} else if (AppState.noticePending) {
							AppState.scroller.paint(screenGraphics, 0, 0);
						} else if (audio.getQueue() != null
								&& audio.getDuration() > 0L
								&& (MediaUtils.microsToSeconds(audio.getMediaTime()) == 5L
								|| MediaUtils.microsToSeconds(audio.getMediaTime()) == MediaUtils.microsToSeconds(audio.getDuration()) - 15L
								|| MediaUtils.microsToSeconds(audio.getMediaTime()) == MediaUtils.microsToSeconds(audio.getDuration()) / 2L)) {
							MediaUtils.showNotice(AppState.messages[10], 150);
						} else {
							screenGraphics.setClip(0, 0, screenWidth, screenHeight);
							screenGraphics.setColor(16777215);
							screenGraphics.drawString(MediaUtils.getTimeString(),
									ThemeResources.bottomBarTimeValues[0], ThemeResources.bottomBarTimeValues[1], 33);
						}
						screenGraphics.setClip(0, 0, screenWidth, screenHeight);
					}
					AppState.mainMenu.paint(screenGraphics, 0,
							screenHeight - ThemeResources.bottomBarBg.getHeight(),
							ThemeResources.popMenuValues[3], 1);
					if (AppState.windowStack.hasItems()) {
						if (AppState.layoutIndex != 2) {
							AppState.repaintNeeded = true;
						}
						AppState.windowStack.paint(screenGraphics,
								ThemeResources.messageBoxValues[3], ThemeResources.messageBoxValues[4],
								ThemeResources.dialogBg.getWidth(), ThemeResources.dialogBg.getHeight());
						// slide-in animation of the top window
						if (AppState.windowStack.peek().state == 1) {
							if (AppState.windowStack.peek().offset > 0) {
								// Slide-in: the offset drops by 80 % of the dialog height while it
								// is at least that much, then by 3 per frame, clamped at 0, and
								// the window then becomes state 2. Example: height 100 and offset
								// 100 give 20, 17, 14 … 2, then 0.
								int slideStep = ThemeResources.dialogBg.getHeight() * 80 / 100;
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
								AppState.windowStack.peek().state = 2;
							}
						}
						// slide-out animation of the top window
						if (AppState.windowStack.peek().state == 3) {
							if (AppState.windowStack.peek().offset < ThemeResources.dialogBg.getHeight()) {
								// Slide-out: the offset grows by 80 % of the dialog height while
								// below that, then by 20 per frame. Once it reaches the full
								// height the window turns state 4 and is removed. Example: height
								// 100 goes 0, 80, 100, then dismissTop.
								int slideStep = ThemeResources.dialogBg.getHeight() * 80 / 100;
								if (AppState.windowStack.peek().offset < slideStep) {
									AppState.windowStack.peek().offset += slideStep;
								} else {
									AppState.windowStack.peek().offset += 20;
								}
								AppState.repaintNeeded = true;
							} else {
								AppState.windowStack.peek().state = 4;
								AppState.windowStack.dismissTop();
							}
						}
					} else if (AppState.ringtoneOrder.purchaseMode || AppState.ringtoneOrder.downloadMode) {
						AppState.ringtoneOrder.paint(screenGraphics, 0,
								screenHeight - ThemeResources.bottomBarBg.getHeight() - 60,
								screenWidth, 60);
					} else if (AppState.folderBrowserOpen) {
						if (AppState.layoutIndex != 2) {
							AppState.repaintNeeded = true;
						}
						libraryScreen.paintFolderPicker(screenGraphics);
					} else if (AppState.subMode == 0 && !AppState.scanFinished) {
						// The playlist chooser uses the same slide animation as the window stack,
						// driven by popupSlideStep and popupSlideOffset. Reaching step 4 closes
						// the chooser. Its clip keeps it above the bottom bar.
						if (AppState.playlistChooserOpen) {
							if (AppState.layoutIndex != 2) {
								AppState.repaintNeeded = true;
							}
							screenGraphics.setClip(0, 0, screenWidth, AppState.screenHeight - ThemeResources.bottomBarBg.getHeight());
							libraryScreen.paintPlaylistPicker(screenGraphics);
							screenGraphics.setClip(0, 0, screenWidth, screenHeight);
							if (AppState.popupSlideStep == 1) {
								if (AppState.popupSlideOffset > 0) {
									int slideStep = ThemeResources.dialogBg.getHeight() * 80 / 100;
									if (AppState.popupSlideOffset >= slideStep) {
										AppState.popupSlideOffset -= slideStep;
									} else {
										AppState.popupSlideOffset -= 3;
									}
									if (AppState.popupSlideOffset < 0) {
										AppState.popupSlideOffset = 0;
									}
									AppState.repaintNeeded = true;
								} else {
									AppState.popupSlideStep = 2;
								}
							}
							if (AppState.popupSlideStep == 3) {
								if (AppState.popupSlideOffset < ThemeResources.dialogBg.getHeight()) {
									int slideStep = ThemeResources.dialogBg.getHeight() * 80 / 100;
									if (AppState.popupSlideOffset < slideStep) {
										AppState.popupSlideOffset += slideStep;
									} else {
										AppState.popupSlideOffset += 20;
									}
									AppState.repaintNeeded = true;
								} else {
									AppState.popupSlideStep = 4;
									AppState.playlistChooserOpen = false;
								}
							}
						}
					} else {
						// Scan dialog for subMode 1..4: a header and status line from
						// AppState.labels, and for subMode 1 the song count, remaining files and
						// remaining size.
						AppState.repaintNeeded = true;
						System.out.println(AppState.songCount);
						int blockW = ThemeResources.dialogBg.getWidth();
						int blockH = ThemeResources.dialogBg.getHeight();
						int blockX = ThemeResources.messageBoxValues[3];
						int blockY = ThemeResources.messageBoxValues[4];
						MediaUtils.drawImage(ThemeResources.dialogBg, blockX, blockY, screenGraphics);
						Font f = ThemeResources.fontTable[ThemeResources.messageBoxValues[0]];
						int fontHeight = f.getHeight();
						screenGraphics.setFont(f);
						int cx = blockX + (blockW >> 1);
						screenGraphics.setColor(ThemeResources.messageBoxValues[1]);
						String headerText = "";
						switch (AppState.subMode) {
							case 1:
								headerText = AppState.labels[36];
								break;
							case 2:
								headerText = AppState.labels[37];
								break;
							case 3:
								headerText = AppState.labels[38];
								break;
							case 4:
								headerText = AppState.labels[39];
								break;
							default:
								break;
						}
						screenGraphics.drawString(headerText, ThemeResources.messageBoxValues[5], ThemeResources.messageBoxValues[6], ThemeResources.messageBoxValues[7]);
						int curY = blockY + (blockH - fontHeight >> 1);
						screenGraphics.setColor(ThemeResources.messageBoxValues[2]);
						screenGraphics.setClip(ThemeResources.messageBoxValues[8], ThemeResources.messageBoxValues[9], ThemeResources.messageBoxValues[10], ThemeResources.messageBoxValues[11]);
						String subText = "";
						switch (AppState.subMode) {
							case 1:
								if (AppState.scanFinished) {
									if (AppState.scanCancelled) {
										subText = AppState.labels[41];
									} else {
										subText = AppState.labels[42];
									}
								} else {
									subText = AppState.labels[43];
								}
								break;
							case 2:
								subText = AppState.labels[44];
								break;
							case 3:
								subText = AppState.labels[45];
								break;
							case 4:
								subText = AppState.labels[46];
								break;
							default:
								break;
						}
						screenGraphics.drawString(subText, cx, curY, 33);
						curY += fontHeight;
						switch (AppState.subMode) {
							case 1:
								// The three count lines are centred in the space left below the
								// status line. Example: blockY 90, height 120, font 16 put the
								// status bottom at 142 and curY at 158. That leaves 52 pixels, so
								// the lines have their bottoms at 168, 184 and 200.
								int infoH = ThemeResources.messageBoxValues[4] + blockH - curY;
								int startY = curY + (infoH - (fontHeight << 1) >> 1);
								screenGraphics.drawString(AppState.labels[63] + AppState.songCount, cx, startY, 33);
								startY += fontHeight;
								screenGraphics.drawString(AppState.labels[64] + (AppState.totalCount - AppState.doneCount), cx, startY, 33);
								startY += fontHeight;
								screenGraphics.drawString(AppState.labels[65] + (AppState.sizeTotal - AppState.sizeDone), cx, startY, 33);
								curY = startY;
								break;
							default:
								break;
						}
						screenGraphics.setClip(blockX, curY, screenWidth, screenHeight);
						if (AppState.subMode == 1) {
							if (AppState.scanFinished) {
								screenGraphics.drawImage(ThemeResources.softKeys[4], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
							} else {
								screenGraphics.drawImage(ThemeResources.softKeys[2],
										screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
										ThemeResources.softKeyPos[1], 20);
							}
						}
					}
					TextScroller.paint(screenGraphics);
				} else if (AppState.windowStack.hasItems()) {
					if (AppState.layoutIndex != 2) {
						AppState.repaintNeeded = true;
					}
					AppState.windowStack.paint(screenGraphics, 0, 90,
							ThemeResources.dialogBg.getWidth(), ThemeResources.dialogBg.getHeight());
				}
				// While keys are locked, PAINT starts the DelayedFlagTask thread once and draws
				// the shade image over the whole screen when not sliding. It also sets the lights
				// every frame, off when lockLightsOff is true and at level 80 otherwise.
				if (AppState.keysLocked) {
					if (!lockTimerStarted && !lockLightsOff) {
						lockTimerStarted = true;
						new Thread(new DelayedFlagTask(this)).start();
					}
					if (!sliding && AppState.shadeImage != null) {
						Drawing.drawRegion(screenGraphics, AppState.shadeImage, 0, 0, AppState.shadeWidth, AppState.shadeHeight, 16, 20, 0, 0, AppState.screenWidth, AppState.screenHeight);
					}
					if (lockLightsOff) {
						DeviceControl.setLights(0, 0);
					} else {
						DeviceControl.setLights(0, 80);
					}
				}
				TextScroller.paint(screenGraphics);
			}
		}
		SoftKeyDialog overlay = AppState.dialog;
		if (overlay != null && !overlay.isDismissed())
			overlay.paint(g);
	}

	/**
	 * Fills the off-screen buffer: black, then the current screen's background, then the status
	 * bar with the screen's title image and the bottom bar on all non-splash states. Settings (7)
	 * and help (8) draw no status bar.
	 */
	public final void drawScreenBackground(Graphics g)
	{
		// In equalizer editing the buffer is left untouched, so it keeps the last screen's
		// background while drawScreenContent paints the editor.
		if (editingCustomEq)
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
				splashScreen.paint(g);
				break;

			case 2:
				// Layout variant 0 prefers the singer photo, then the theme background, then the
				// default background. Other variants use the default only. The default is anchored
				// bottom-right (anchor 40) at the screen corner.
				if (AppState.layoutVariant == 0) {
					if (AppState.singerLoader.getImage() != null)
						g.drawImage(AppState.singerLoader.getImage(), 0, 0, 20);
					else if (ThemeResources.background != null)
						g.drawImage(ThemeResources.background, 0, 0, 20);
					else if (ThemeResources.defaultBackground != null)
						g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);
				} else if (ThemeResources.defaultBackground != null)
					g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);

				// The shade overlay is skipped during slides.
				if (!sliding && AppState.shadeImage != null)
					Drawing.drawRegion(g, AppState.shadeImage, ThemeResources.maskValues[2], ThemeResources.maskValues[3], AppState.shadeWidth, AppState.shadeHeight, 16, 20, ThemeResources.maskValues[2], ThemeResources.maskValues[3], ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
				break;
			case 3:
				playScreen.paint(g, sliding);
				break;
			case 4:
				LibraryScreen.paintBackground(g, sliding);
				break;
			case 5:
				if (AppState.layoutVariant == 0) {
					if (AppState.singerLoader.getImage() != null)
						g.drawImage(AppState.singerLoader.getImage(), 0, 0, 20);
					else if (ThemeResources.background != null)
						g.drawImage(ThemeResources.background, 0, 0, 20);
					else if (ThemeResources.defaultBackground != null)
						g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);
				} else if (ThemeResources.defaultBackground != null)
					g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);

				if (!sliding && AppState.shadeImage != null)
					Drawing.drawRegion(g, AppState.shadeImage, ThemeResources.maskValues[2], ThemeResources.maskValues[3], AppState.shadeWidth, AppState.shadeHeight, 16, 20, ThemeResources.maskValues[2], ThemeResources.maskValues[3], ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
				break;
			case 6:
				AppState.browserScreen.paint(g);
				break;
			case 7:
				settingsScreen.paintBackground(g);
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
					else if (ThemeResources.defaultBackground != null)
						g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);
				} else if (ThemeResources.defaultBackground != null)
					g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);

				if (!sliding && AppState.shadeImage != null)
					Drawing.drawRegion(g, AppState.shadeImage, ThemeResources.maskValues[2], ThemeResources.maskValues[3], AppState.shadeWidth, AppState.shadeHeight, 16, 20, ThemeResources.maskValues[2], ThemeResources.maskValues[3], ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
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
				MediaUtils.drawImage(ThemeResources.statusBarBg, 0, 0, g);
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
			MediaUtils.drawImage(ThemeResources.bottomBarBg, ThemeResources.bottomBarBgValues[0],
					ThemeResources.bottomBarBgValues[1], g);
		}
	}

	/**
	 * Draws the live layer for the current screen onto g. Equalizer editing and the full-screen
	 * sleep-timer notice replace it entirely. The volume bar is added afterwards on all screens
	 * except 6, 7 and 8.
	 */
	private void drawScreenContent(Graphics g)
	{
		if (editingCustomEq) {
			g.setColor(255);
			g.fillRect(0, 0, screenWidth, ThemeResources.bottomBarBgValues[1]);
			AppState.equalizer.paint(g);
			return;
		}

		// The sleep-timer notice is drawn into offscreenGraphics whatever g is passed in.
		if (AppState.fullscreenNotice)
		{
			settingsScreen.paintSleepTimer(offscreenGraphics, ThemeResources.fontTable[ThemeResources.messageBoxValues[0]]);
			return;
		}

		switch (screenState) {
		case 1:
			splashScreen.paintText(g);
			break;
		case 2:
			lyricsScreen.paint(g, sliding);
			break;
		case 3:
			playScreen.paintContent(g, sliding);
			// resetScrollFlag restarts the now-playing ticker from the first line with no offset.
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
				subtitle = audio.getNextTitle();
				title = AppState.labels[49] + title;
				subtitle = AppState.labels[50] + subtitle;
				// The title appears twice so that rolling up from the next-track line shows the
				// title again; scrollIndex only reaches 0 and 1.
				lines = new String[] {
						title, subtitle, title
				};
				Font f = ThemeResources.fontTable[ThemeResources.topTipsValues[0]];
				g.setFont(f);
				g.setColor(ThemeResources.topTipsValues[1]);
				int x = ThemeResources.topTipsValues[2];
				int y = ThemeResources.topTipsValues[3];
				int w = ThemeResources.topTipsValues[4];
				int h = f.getHeight();
				g.setClip(x, y + 1, w, h - 1);
				// long lines scroll sideways, then the block scrolls up by one line
				for (int i = 0; i < 3; i++) {
					int textW = f.stringWidth(lines[i]);
					if (textW > w) {
						// Only the current line of the block moves sideways, one scrollStep per
						// paint after scrollDelay paints. It stops 10 pixels past the end, then
						// returns. Example: text 150 wide in a 100-wide box travels to -60,
						// reverses and comes back to 0.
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
				// After 2 × scrollDelay paints, and only when the line is at offset 0, the block
				// rolls up one pixel per paint. After h + 1 pixels the next line is current, and
				// index 2 wraps back to 0.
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
				// The now-playing text is drawn right-aligned, listTipsValues[2] pixels from the
				// right edge.
				statusText = audio.getNowPlayingText();
			} else
				statusText = null;
			if (statusText != null) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setFont(ThemeResources.fontTable[ThemeResources.listTipsValues[0]]);
				g.setColor(ThemeResources.listTipsValues[1]);
				g.drawString(statusText, screenWidth - ThemeResources.listTipsValues[2]
						- ThemeResources.fontTable[ThemeResources.listTipsValues[0]].stringWidth(statusText),
						ThemeResources.listTipsValues[3], 20);
			}
			break;
		case 4:
			libraryScreen.paintList(g, sliding);
			break;
		case 5:
			AppState.linksScreen.paint(g, sliding);
			break;
		case 6:
			// Screen 6 repaints its top area each time: black fill down to the list's bar, the
			// status bar, then history, the title image on first run, or the current card's title.
			BrowserScreen playlist = AppState.browserScreen;
			g.setFont(ThemeResources.fontTable[26]);
			g.setColor(0);
			g.fillRect(0, 0,
					AppState.screenWidth, playlist.listView.barY);

			MediaUtils.drawImage(ThemeResources.statusBarBg, 0, 0, g);

			if (playlist.historyOpen) {
				playlist.listView.paintHistory(g);
			} else if (playlist.firstRun) {
				g.drawImage(ThemeResources.titleImages[3], 0, 0, 20);
			} else if (playlist.listView.card != null) {
				g.setColor(16777215);

				String name = playlist.listView.card.title;
				if (AppState.layoutIndex == 1)
					g.drawString(name, AppState.screenWidth / 2, 5, 17);
				else
					g.drawString(name, AppState.screenWidth / 2, 20, 33);
			}

			if (playlist.listView.loadState == 2) {
				playlist.listView.paintProgress(g);
			}
			break;
		case 7:
			settingsScreen.paint(g);
			break;
		case 8:
			helpScreen.paint(g);
			break;
		case 10:
			downloadScreen.paint(g, sliding);
			break;
		default:
			break;
		}

		if (screenState != 8 && screenState != 7 && screenState != 6)
			drawVolumeBar(g);
	}

	/**
	 * After the canvas becomes visible again, the next PAINT copies the whole background.
	 */
	protected final void showNotify()
	{
		AppState.repaintNeeded = true;
	}

	protected final void hideNotify()
	{
	}

	/**
	 * A key press is offered, in this order, to the equalizer editor, the full-screen notice, the
	 * key lock, the '*' lock toggle, the open SoftKeyDialog, the window stack, the scan dialog and
	 * the ringtone order panel. It then goes to global keys (volume, #, 5, left/right, -7, 0) and
	 * finally to the current screen's queue. The first handler that applies ends the press.
	 */
	protected final void keyPRESSED(int key)
	{
		keyJustPressed = true;
		lockLightsOff = false;

		// In equalizer editing, -6 opens the main menu, -7 stores the levels, restores the saved
		// menu and leaves the editor, and other keys adjust bands. Inside the menu, -1/-2 move, -4
		// opens a submenu, -3 goes back, -5/-6 activate and close, and -7 closes.
		if (editingCustomEq) {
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
						PopupMenuEntry entry = AppState.mainMenu.getCurrent();
						if (!AppState.mainMenu.openSubmenu() && entry.isCheckable())
							AppState.mainMenu.activate();
						AppState.mainMenu.setVisible(false);
						return;
					}
					if (key == -7) {
						AppState.mainMenu.setVisible(false);
						return;
					}
					if (key == -4 && AppState.mainMenu.getCurrent().getCount() > 0) {
						AppState.mainMenu.openSubmenu();
						return;
					}
					if (key == -3)
						AppState.mainMenu.back();
				}
			} else if (key == -6)
				AppState.mainMenu.setVisible(true);
			else if (key == -7) {
				customEqLevels = AppState.equalizer.getLevels();
				if (AppState.savedMenu != null)
					AppState.mainMenu.show(AppState.savedMenu, 26);
				AppState.needsRedraw = true;
				this.editingCustomEq = false;
			} else
				AppState.equalizer.handleKey(key);
			return;
		}

		if (AppState.fullscreenNotice)
		{
			settingsScreen.setPendingKey(key);
			return;
		}
		// With the keys locked, only '*' passes; other keys show the lock message once, when the
		// scroller is empty.
		if (AppState.keysLocked && key != KEY_STAR) {
			if (TextScroller.getLineCount() == 0) {
				TextScroller.clear();
				TextScroller.enqueue("Блокировка клавиатуры");
			}
			return;
		}

		// pressing '*' twice toggles the key lock
		if (key == KEY_STAR) {
			// pendingCount is cleared by the tick thread after keyRepeatDelay quiet ticks, so only
			// two '*' presses close together flip keysLocked.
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

		SoftKeyDialog overlay = AppState.dialog;
		if (overlay != null && !overlay.isDismissed() && overlay.handleKey(key))
			return;
		// Starting the hold timer here is what lets run tell a short press from a long one;
		// longPressKey is cleared so a new press never inherits the last one.
		keyDown = key;
		pendingKey = key;
		keyHoldTicks = 0;
		longPressKey = 0;
		AppState.volumeBarTicks = 0;
		if (AppState.windowStack.hasItems()) {
			AppState.windowStack.handleKey(key);
			return;
		}
		// A finished scan dialog closes on -6/-5 and redraws the screen; -7 during the scan only
		// sets scanCancelled, and the scan code ends the scan itself.
		if (AppState.subMode == 1 && AppState.scanFinished
				&& (key == -6 || key == -5)) {
			AppState.subMode = 0;
			AppState.scanCancelled = false;
			AppState.scanFinished = false;
			AppState.doneCount = 0;
			KuGouPlayer.game.redrawCurrent();
			return;
		}
		if (AppState.subMode == 1 && key == -7) {
			AppState.scanCancelled = true;
			return;
		}
		if (sliding || AppState.subMode != 0)
			return;

		// While the ringtone order panel is active, every key goes to it: -7 cancels a busy
		// request or resets the panel, -6/-5 start the fetch or purchase, and other keys open its
		// edit form.
		if (AppState.ringtoneOrder.purchaseMode || AppState.ringtoneOrder.downloadMode) {
			if (AppState.ringtoneOrder.busy) {
				if (key == -7) {
					AppState.ringtoneOrder.cancelRequest();
					AppState.repaintNeeded = true;
				} else
					AppState.ringtoneOrder.handleKey(key);
			} else if (key == -6 || key == -5)
				if (AppState.ringtoneOrder.downloadMode)
					AppState.ringtoneOrder.startFetch();
				else
					AppState.ringtoneOrder.purchase();
			else if (key == -7)
				AppState.ringtoneOrder.resetFlags();
			else
				AppState.ringtoneOrder.showEditForm(KuGouPlayer.display, this);
			return;
		}

		if (!AppState.playlistChooserOpen && !AppState.folderBrowserOpen && screenState != 12 && screenState != 1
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
						? key == -2 || key == KEY_NUM8 : key == KEY_NUM8) {
					if (!AppState.volumeBarShown) {
						AppState.volumeBarShown = true;
						return;
					}
					AppState.volume = Math.max(0, AppState.volume - 10);
					audio.setVolume(AppState.volume);
					AppState.volumeAction = 1;
					return;
				}
				if (screenState != 4 && screenState != 5 && screenState != 6 && screenState != 10
						? key == -1 || key == KEY_NUM2 : key == KEY_NUM2) {
					if (!AppState.volumeBarShown) {
						AppState.volumeBarShown = true;
						return;
					}
					AppState.volume = Math.min(100, AppState.volume + 10);
					audio.setVolume(AppState.volume);
					AppState.volumeAction = 2;
					return;
				}
				// Any other key hides the volume bar at once, re-reading the volume from a playing
				// track.
				if (AppState.volumeBarShown) {
					if (audio.isPlaying())
						AppState.volume = audio.getVolume();
					AppState.volumeBarShown = false;
				}

				// '#' opens the ringtone order for the current song when a queue exists.
				if (key == KEY_POUND) {
					if (audio.getQueue() != null)
						AppState.ringtoneOrder.setSong(audio.getCurrentSong(),
								audio, false);
				} else if (key == KEY_NUM5) {
					if (AppState.hintShown) {
						AppState.windowStack.pushFromTable(AppState.hintTable);
						AppState.hintTicks = 0;
						RecordStorage.setHintState(AppState.hintOption, 0, 0);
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
				} else if (key == -3 || key == KEY_NUM7) {
					if (screenState != 10) {
						transitionDirection = 0;
						transitionPending = true;
					}
				} else if (key == -4 || key == KEY_NUM9) {
					if (screenState != 10) {
						transitionDirection = 1;
						transitionPending = true;
					}
				} else if ((screenState != 4 || libraryScreen.getMode() == 1)
						&& screenState != 5 && screenState != 10 && key == -7) {
					if (screenState == 6) {
						if (AppState.browserScreen.historyOpen) {
							AppState.browserScreen.historyOpen = false;
							AppState.browserScreen.paint(offscreenGraphics);
						} else if (AppState.browserScreen.listView.loadState == 2) {
							AppState.browserScreen.listView.cancelLoad();
						} else if (AppState.browserScreen.listView.dialogShown) {
							AppState.needsRedraw = true;
							AppState.browserScreen.listView.dialogShown = false;
							AppState.browserScreen.listView.actionType = 0;
						} else if (AppState.browserScreen.listView.showingPrompt) {
							AppState.browserScreen.listView.showingPrompt = false;
							AppState.browserScreen.listView.confirmPurchase(false);
							AppState.needsRedraw = true;
						} else if (AppState.browserScreen.listView.historyPos <= 0) {
							AppState.mainMenu.setVisible(false);
							KuGouPlayer.game.setScreen(3);
						} else
							AppState.browserScreen.listView.goBack();
					} else if (AppState.browserScreen.listView.lines.size() > 0)
						setScreen(6);
					else {
						DdongUrls.onBackKey();
						transitionPending = false;
					}
					return;
				}
			}
		}
		// '0' pushes window table 24 on every screen except settings and help.
		if (key == KEY_NUM0 && screenState != 7 && screenState != 8) {
			AppState.windowStack.pushFromTable(24);
			return;
		}
		switch (screenState) {
		case 1:
			return;
		case 2:
			lyricsScreen.queueCommand(key);
			return;
		case 3:
			playScreen.queueKey(key);
			return;
		case 4:
			// On the library, -5 while the title ticker runs opens the URL of the ad item at
			// titleIndex; a failure is printed and the key is dropped.
			if (LibraryScreen.titleScrolling && key == -5 && !AppState.mainMenu.isOpen()) {
				try {
					midlet.platformRequest(((AdItem) AppState.itemList.items.elementAt(
							LibraryScreen.titleIndex)).getUrl());
					AdItem tmp = (AdItem) AppState.itemList.items.elementAt(LibraryScreen.titleIndex);
					System.out.println(tmp.getUrl());
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			libraryScreen.queueKey(key);
			return;
		case 5:
			AppState.linksScreen.queueCommand(key);
			return;
		case 6:
			AppState.browserScreen.setPendingKey(key);
			return;
		case 7:
			settingsScreen.handleKey(key);
			return;
		case 8:
			helpScreen.queueKey(key);
			return;
		case 10:
			downloadScreen.onKeyPressed(key);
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

	/**
	 * Releasing a key finishes the pipeline for run: a release below keyRepeatDelay ticks becomes
	 * a short press, a promoted key becomes a released long press, and the hold state is cleared.
	 * The release is forwarded to the current screen, and volumeAction is reset so the volume bar
	 * arrows go back to neutral.
	 */
	protected final void keyRELEASED(int i)
	{
		if (keyHoldTicks < AppState.keyRepeatDelay)
			shortPressKey = pendingKey;
		releasedLongPressKey = longPressKey;
		longPressKey = 0;
		keyHoldTicks = 0;
		pendingKey = 0;
		switch (screenState)
		{
		case 2:
			lyricsScreen.endKey();
			break;
		case 3:
			playScreen.onKeyReleased();
			break;
		case 4:
			libraryScreen.releaseKey();
			break;
		case 5:
			AppState.linksScreen.releaseKey();
			break;
		case 6:
			AppState.browserScreen.clearKey();
			break;
		case 7:
			settingsScreen.releasePendingKey();
			break;
		case 8:
			helpScreen.releaseKey();
			break;
		case 10:
			downloadScreen.onKeyReleased();
			break;
		default:
			break;
		}
		AppState.volumeAction = 0;
	}

	/**
	 * Leaves the old screen, hides the volume bar, re-registers this canvas as download listener
	 * and enters the new screen. Settings, help and downloads receive the previous code because
	 * screenState is updated only after the enter hook. lastScreen records only screens other than
	 * 5, 7, 8 and 10. A change to the same screen does nothing.
	 */
	public final void setScreen(int screenId) {
		if (screenId != this.screenState) {
			switch (screenState) {
				case 1:
					splashScreen.leave();
					break;
				case 2:
					lyricsScreen.onHide();
					break;
				case 3:
					playScreen.onHide();
					break;
				case 4:
					libraryScreen.hide();
					break;
				case 5:
					AppState.linksScreen.exit();
					break;
				case 10:
					downloadScreen.close();
					break;
				case 12:
					splashScreenPlayer.releaseLogo();
					break;
				default:
					break;
			}

			AppState.volumeBarShown = false;
			AppState.downloadManager.setListener(this);
			switch (screenId) {
			case 1:
				splashScreen.start();
				break;
			case 2:
				AppState.mainMenu.setListener(lyricsScreen);
				AppState.mainMenu.show(AppState.lyricsMenu, ThemeResources.popMenuValues[0]);
				SettingsScreen.applyLyricFont();
				break;
			case 3:
				playScreen.onShow();
				break;
			case 4:
				libraryScreen.enter();
				break;
			case 5:
				AppState.linksScreen.enter();
				break;
			case 6:
				AppState.browserScreen.onShow();
				break;
			case 7:
				settingsScreen.enter(screenState);
				break;
			case 8:
				helpScreen.open(screenState);
				break;
			case 10:
				downloadScreen.open(screenState);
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

	/**
	 * A slide already running is left alone. A left slide starts at -half width, a right slide at
	 * +half width.
	 */
	private void startSlide(boolean slideFromLeft) {
		if (!sliding) {
			slideLeft = slideFromLeft;
			slideX = slideFromLeft ? -(screenWidth >> 1) : screenWidth >> 1;
			slideY = 0;
			sliding = true;
		}
	}

	/**
	 * Handles a dialog button. The action codes are the same key codes as keyPRESSED (-6/-5
	 * confirm, -7 cancel). Dialogs are identified by title for scan, exit, download and tips
	 * prompts, and otherwise by body text compared with AppState.promptTable entries. The key
	 * pipeline is reset first.
	 */
	public final void onPanelAction(ScrollText text, int action) {
		resetInputState();
		String title = text.getTitle();
		// Confirming a scan dismisses the prompt, paints the scan dialog synchronously and then
		// reloads the library on this thread; scanFinished is set after reload returns.
		if (title.equals("Сканирование") && text.hasRightLabel()) {
			if (action == -6 || action == -5) {
				AppState.windowStack.dismissTop();
				AppState.repaintNeeded = false;
				AppState.subMode = 1;
				KuGouPlayer.game.repaint();
				KuGouPlayer.game.serviceRepaints();
				audio.reload();
				AppState.scanFinished = true;
			} else if (action == -7)
				AppState.windowStack.dismissTop();
		}
		else if (title.equals("Выход")) {
			// Confirming exit opens AppState.adUrl, showing window table 9 if no connection
			// handler exists, and then stops the tick loop, which saves and exits.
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
					AppState.ringtoneOrder.orderInfo = null;
					if (AppState.ringtoneOrder.downloadMode)
						AppState.ringtoneOrder.startFetch();
					else
						AppState.ringtoneOrder.purchase();
					AppState.pendingMessage = null;
					AppState.repaintNeeded = true;
					return;
				}
			}
		} else if (title.equals("Советы")) {
			if (text.hasRightLabel()) {
				if (action == -6 || action == -5) {
					AppState.windowStack.dismissTop();
					// remember the current settings, then switch to the power-saving ones
					AppState.powerSaving = true;
					AppState.toggleStates[0] = AppState.powerSaving;
					AppState.savedAnimEnabled = AppState.animEnabled;
					AppState.savedLayoutVariant = AppState.layoutVariant;
					AppState.savedSortAsc = AppState.sortAsc;
					AppState.savedSoundOn = AppState.soundOn;
					AppState.savedBrightness = AppState.brightness;
					AppState.animEnabled = false;
					AppState.toggleStates[2] = AppState.animEnabled;
					AppState.layoutVariant = 2;
					AppState.sortAsc = false;
					AppState.theme.setActive(false);
					AppState.soundOn = false;
					// Power saving caps the brightness at 60 and raises 0 to 60. Examples: 90
					// gives 60, 40 stays 40, and 0 gives 60. The lights are then set to that
					// level.
					if (AppState.brightness != 0)
						AppState.brightness = Math.min(AppState.brightness, 60);
					else
						AppState.brightness = 60;
					if (AppState.brightness != 0)
						DeviceControl.setLights(0, AppState.brightness);
					ThemeResources.setSimpleMode(true);
					if (AppState.savedMenu != null) {
						AppState.mainMenu.show(AppState.savedMenu, 26);
						return;
					}
				} else if (action == -7) {
					AppState.windowStack.dismissTop();
					return;
				}
			}
		} else {
			// Generic prompts confirmed with -6/-5 are matched against their body text in turn.
			// Links and platform requests are handed to the tick thread through flags rather than
			// opened inside this callback.
			if (text.hasLeftLabel() && (action == -6 || action == -5)) {
				AppState.windowStack.dismissTop();
				if (text.opensLink && text.url != null) {
					AppState.urlToOpen = text.url;
					AppState.openUrlPending = true;
				} else if (text.requestsUrl && text.url != null) {
					AppState.platformUrl = text.url;
					AppState.platformPending = true;
				} else if (text.toString().equals(
						AppState.promptTable[8][1]))
					RecordStorage.setSignCheck(false);
				else if (text.toString().equals(
						"У вас имеется" + AppState.downloadManager.getCount()
								+ "Трек не загружен,продолжить загрузку?")) {
					KuGouPlayer.game.setScreen(10);
					AppState.downloadManager.startSelected();
				} else if (text.toString().equals(AppState.promptTable[12][1])) {
					AppState.running = false;
				} else if (text.toString().equals(AppState.promptTable[7][1])) {
					showEditForm(this.audio.getCurrentSong());
				} else if (text.toString().equals(AppState.promptTable[11][1])) {
					boolean check = true;
					for (int i = 0; i < AppState.toggleStates.length; i++) {
						if (AppState.toggleStates[i] != AppState.toggleStates[i]) {
							check = false;
							break;
						}
					}
					if (check)
						splashScreen.setState(2);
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
					if (AppState.updateUrl != null)
						new ExitPrompt().openLink(AppState.updateUrl);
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
							"Отключение сети,текстов,аватаров,менеджера загрузки")) {
						settingsScreen.setSearchEnabled(false);
					} else if (text.toString().equals(AppState.promptTable[28][1])) {
						AppState.linksScreen.startLoad(true);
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
							new ExitPrompt().openLink(AppState.browserScreen.listView.getTabUrl(0));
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
						"Отключение сети,текстов,аватаров,менеджера загрузки"))
					settingsScreen.setSearchEnabled(true);
			}
			AppState.repaintNeeded = true;
		}
	}

	/**
	 * Puts the ticker back on its current line with no offset or wait.
	 */
	public final void resetScroll() {
		scrollOffset = 0;
		scrollPixelY = 0;
		scrollTick = 0;
		scrollPause = 0;
		scrollForward = false;
	}

	/**
	 * Switches the display to a one-field Form for naming a new playlist; command types 4 and 2
	 * are the MIDP OK and BACK types. NewPlaylistListener handles the result with the song.
	 */
	public final void showInputForm(String title, MusicFile song)
	{
		currentForm = new Form(title);
		TextField field = new TextField(AppState.labels[51], AppState.labels[52], 30, 0);
		field.addCommand(new Command(AppState.labels[17], 4, 0));
		field.addCommand(new Command(AppState.labels[53], 2, 0));
		field.setItemCommandListener(new NewPlaylistListener(this, field, song));
		currentForm.append(field);
		resetInputState();
		KuGouPlayer.display.setCurrent(currentForm);
	}

	/**
	 * The field's size is at least 30 characters and grows to the current name's length. Example:
	 * a 42-character name gives a 42-character field, so it fits without truncation.
	 */
	public final void showEditableInput(String title, String textInitial) {
		currentForm = new Form(title);
		String name = MediaUtils.getBaseName(textInitial);
		int cols = 30;
		if (name != null && name.length() >= 30)
			cols = name.length();
		final TextField field = new TextField(AppState.labels[51], name, cols, 0);
		field.addCommand(new Command(AppState.labels[17], 4, 0));
		field.addCommand(new Command(AppState.labels[53], 2, 0));
		field.setItemCommandListener(new PlaylistRenameListener(this, field, name,
				textInitial));
		currentForm.append(field);
		resetInputState();
		KuGouPlayer.display.setCurrent(currentForm);
	}

	/**
	 * Without a song nothing is shown. The commands go on the Form itself here, and
	 * SongRenameListener receives them.
	 */
	public final void showTextForm(String title, MusicFile song)
	{
		if (song == null) {
			return;
		}
		currentForm = new Form(title);
		int cols = 30;
		if (song.getName() != null && song.getName().length() >= 30)
			cols = song.getName().length();
		final TextField field = new TextField(AppState.labels[51], song.getName(), cols, 0);
		currentForm.addCommand(new Command(AppState.labels[17], 4, 0));
		currentForm.addCommand(new Command(AppState.labels[53], 2, 0));
		currentForm.setCommandListener(new SongRenameListener(this, field, song));
		currentForm.append(field);
		resetInputState();
		KuGouPlayer.display.setCurrent(currentForm);
	}

	/**
	 * Hides the play and library screens and clears every pipeline key, so a press started on the
	 * canvas does not carry over once the display moves to a form or dialog.
	 */
	public final void resetInputState() {
		playScreen.onHide();
		libraryScreen.hide();
		pendingKey = 0;
		longPressKey = 0;
		shortPressKey = 0;
		keyDown = 0;
		keyHoldTicks = 0;
	}

	/**
	 * Title and artist fields are at least 15 characters, or the length of their current text when
	 * longer.
	 */
	public final void showEditForm(MusicFile song) {
		String[] fields = ChoiceOption.getTitleAndArtist(song, true);
		Form formView = new Form(AppState.labels[57]);
		String track = fields[0];
		int trackLen = 15 > track.length() ? 15 : track.length();
		final TextField trackField = new TextField(AppState.labels[58], track, trackLen, 0);
		formView.append(trackField);
		String artist = fields[1];
		int artistLen = 15 > artist.length() ? 15 : artist.length();
		final TextField artistField = new TextField(AppState.labels[59], artist, artistLen, 0);
		formView.append(artistField);
		formView.addCommand(new Command(AppState.labels[17], 4, 0));
		formView.addCommand(new Command(AppState.labels[53], 2, 0));
		formView.setCommandListener(new TitleArtistFormListener(this, song, trackField, artistField));
		resetInputState();
		KuGouPlayer.display.setCurrent(formView);
	}

	/**
	 * Draws volumeLayout[0] segments, filled or empty, laid out horizontally when volumeLayout[6]
	 * is 0 and upward otherwise. The step size is 100 / segments, and a partial step counts as
	 * filled. Example: 10 segments and volume 45 give 4 + 1 = 5 filled.
	 */
	private void drawVolumeBar(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (AppState.volumeBarShown) {
			if (ThemeResources.volumeBarBg != null) {
				MediaUtils.drawImage(ThemeResources.volumeBarBg, ThemeResources.volumeBarValues[0],
						ThemeResources.volumeBarValues[1], g);
			}
			Image icon;
			int totalSteps = 100 / ThemeResources.volumeLayout[0];
			int filledSteps = AppState.volume / totalSteps
					+ (AppState.volume % totalSteps != 0 ? 1 : 0);
			int barSpacing = ThemeResources.volumeLayout[1];
			for (int i = 0; i < ThemeResources.volumeLayout[0]; i++)
				if (filledSteps > i) {
					icon = ThemeResources.volumeLevelIcons[1];
					if (icon != null)
						if (ThemeResources.volumeLayout[6] == 0)
							g.drawImage(icon, ThemeResources.volumeLayout[4]
									+ i * barSpacing, ThemeResources.volumeLayout[5], 20);
						else
							g.drawImage(icon, ThemeResources.volumeLayout[4],
									ThemeResources.volumeLayout[5] - i * barSpacing, 20);
				} else {
					icon = ThemeResources.volumeLevelIcons[0];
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
			// volumeAction selects the arrow icons: 0 for no press, 1 after lowering, 2 after
			// raising. keyRELEASED returns it to 0.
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
			Image iconOn = ThemeResources.volumeButtonIcons[selected];
			Image iconOff = ThemeResources.volumeButtonIcons[deselected];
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

	/**
	 * Redraws the live content into the off-screen buffer and asks for a full background copy on
	 * the next paint.
	 */
	public final void redrawCurrent()
	{
		AppState.repaintNeeded = true;
		drawScreenContent(offscreenGraphics);
	}

	/**
	 * Player events update the playing flag, which the spectrum follows. When the device becomes
	 * available again, the track resumes at positionMark. Stop and end of media clear
	 * positionMark, and closing deactivates the lyrics and clears the singer image. End of a local
	 * file only sets endOfMediaPending, so the next track is started from the tick thread rather
	 * than from this callback.
	 */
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
			AppState.theme.setActive(false);
			AppState.singerLoader.clear(true);
		}
		AppState.spectrum.setActive(audio.playing);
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
		libraryScreen.refresh();
		audio.writeDatabase();
	}

}
