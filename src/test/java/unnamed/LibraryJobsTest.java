package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import server.KugouServer;
import teldetec.microedition.lcdui.Chensj;

/**
 * The library screen's song menus ("All songs"): sorting, renaming, removing and marking several songs; and what the
 * replacement server brings: files and apps from the catalogue, the announcement.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the removal comes after the sort, which counts three songs
public class LibraryJobsTest {

	static MainCanvas game;
	static String base;
	static File data;
	/** The URLs the MIDlet asked the phone to open (MicroEmulator reports each platformRequest as a message). */
	static final List<String> opened = new Vector<String>();

	@BeforeClass
	public static void setUp() throws Exception {
		// A copy, so a test can rewrite announce.txt without touching the stub files.
		data = Files.createTempDirectory("kgdata").toFile();
		for (File f : new File("stubs/server/data").listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		// Four bytes, which the download test checks as the file's length.
		Files.write(new File(data, "pack.zip").toPath(), new byte[] { 'P', 'K', 5, 6 }); // served as {base}/files/pack.zip
		base = "http://127.0.0.1:" + KugouServer.start(data, 0).getAddress().getPort();
		// Keeps only what follows the first ": ". A message without one loses just its first
		// character, since indexOf gives -1.
		Message.addListener((level, title, text, t) -> opened.add(text.substring(text.indexOf(": ") + 2)));
		// Booted before DdongUrls.server is set, so the start-up talks to the JAD's closed port.
		game = Emulator.boot(); // offline: the start-up conversations go to a closed port
		DdongUrls.server = base;
		AppState.apnIndex = 1;
	}

	/** The library (carousel from the player), its "All songs" list, the cursor on the first song. */
	static void allSongs() throws Exception {
		library(0, 2);
		// Row 0 is the row leading back.
		game.libraryScreen.setCursor(1); // the list opens at its playing song
	}

	/** The songs (file names) as the "All songs" list shows them (its first row leads back). */
	static List<String> rows() {
		List<String> l = new ArrayList<String>();
		for (int i = 1; i < game.libraryScreen.mainList.getCount(); i++)
			l.add(game.libraryScreen.mainList.getEntry(i).getName());
		return l;
	}

	/** Presses the command with this label on the form the phone shows. */
	static void command(String label) throws Exception {
		Displayable form = KuGouPlayer.display.getCurrent();
		// MIDP gives no public way to read a form's commands or listener, so MicroEmulator's own
		// methods are reached by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector list = (Vector) commands.invoke(form);
		// Fires every command with this label. If no label matches, nothing happens and nothing
		// fails here.
		for (int i = 0; i < list.size(); i++)
			if (((Command) list.elementAt(i)).getLabel().equals(label))
				((CommandListener) listener.invoke(form)).commandAction((Command) list.elementAt(i), form);
	}

	@Test
	public void orderMenuSortsTheSongsByTitleAndByArtist() throws Exception {
		allSongs();
		Emulator.press(-1); // the row leading back has the list's own menu
		PlayerJobsTest.menu(61, 39); // "Сортировать по исполнителю"
		assertEquals("[three, one, two]", rows().toString()); // (none), Artist, Band
		Emulator.press(-1);
		PlayerJobsTest.menu(61, 38); // "Сортировать по названию"
		assertEquals("[two, three, one]", rows().toString()); // Second, three, Привет
	}

	@Test
	public void playingSongOpensItsListAtItAndChosenThereIsPausedAndGoesOn() throws Exception {
		game.audio.setQueue("rings*", 5);
		game.audio.playAt(0);
		allSongs();
		Emulator.press(-2, -5); // the second song plays
		library(0, 2);
		// Index 2 is the second song, since row 0 leads back.
		assertEquals(2, game.libraryScreen.mainList.getIndex());
		Emulator.press(-5); // paused
		assertFalse(game.audio.isPlaying());
		// 20 s in microseconds. The resume must go on at or past this point.
		game.audio.seekTo(20000000L);
		Emulator.press(-5); // goes on where it was
		assertTrue(game.audio.isPlaying());
		assertTrue(game.audio.getMediaTime() >= 20000000L);
	}

	@Test
	public void renameEntryRenamesTheFileAndRemoveEntryDropsTheSong() throws Exception {
		allSongs();
		MusicFile song = (MusicFile) game.audio.getAllSongs().elementAt(0);
		String old = song.getName();
		PlayerJobsTest.menu(57, 33);
		Emulator.press(-5); // into "Избранное"
		File best = new File(Emulator.root("e:"), "DDong/mybestlist/" + MediaUtils.encodeChars("mtzhoo123j") + ".m3u");
		assertTrue(Emulator.waitFor(() -> new String(Files.readAllBytes(best.toPath())).contains(song.getPath()), 50));
		PlayerJobsTest.menu(57, 40); // "Переименовать файл"
		((TextField) ((Form) KuGouPlayer.display.getCurrent()).get(0)).setString("renamed");
		command(AppState.labels[17]);
		File renamed = new File(Emulator.root("e:"), "music/renamed.mp3");
		// loadingState returning to 0 shows the rename has finished, not just that the file
		// appeared.
		assertTrue(Emulator.waitFor(() -> renamed.exists() && AppState.loadingState == 0, 50));
		assertFalse(new File(Emulator.root("e:"), "music/" + old + ".mp3").exists());
		assertEquals("e:/music/renamed.mp3", song.getPath());

		PlayerJobsTest.menu(57, 48); // "Удалить"
		assertFalse(game.audio.getAllSongs().contains(song));
		assertFalse(rows().contains("renamed"));
		Emulator.press(-6);
		library(5, 7); // "Рингтоны"
		assertFalse(rows().contains(old)); // Favourites were saved before the list read them again
	}

	@Test
	public void markedSongsAreAddedToFavourites() throws Exception {
		allSongs();
		PlayerJobsTest.menu(57, 96); // "Выбрать несколько"
		assertEquals(9, game.libraryScreen.getMode());
		Emulator.press(-5, -2, -5); // mark the first and the second
		PlayerJobsTest.menu(100); // "Добавлено" (add the marked songs to…)
		Emulator.press(-5); // "Избранное"
		Vector favourites = game.audio.getPlaylist(AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName);
		assertEquals(2, favourites.size());
		assertTrue(favourites.contains(game.audio.getAllSongs().elementAt(0)));
		assertTrue(favourites.contains(game.audio.getAllSongs().elementAt(1)));
	}

	@Test
	public void catalogueAppLinkOpensThePhoneAndAFileLinkGoesToTheDownloadManager() throws Exception {
		game.setScreen(3);
		PlayerJobsTest.menu(9); // the catalogue: its tabs are fetched first
		assertTrue(Emulator.waitFor(() -> AppState.catalog.items.size() > 0, 50));
		PlayerJobsTest.menu(9);
		assertEquals(6, game.screenState);
		BrowserView view = AppState.browserScreen.listView;
		BrowserTest.waitLoaded(view);
		// At most three presses, whether or not the page takes focus.
		for (int i = 0; i < 3 && !view.focused; i++)
			Emulator.press(-2); // from the tabs down into the page
		view.loadUrl(base + "/files/game.jar"); // as a link of a catalogue page does
		assertTrue(Emulator.waitFor(() -> view.dialogShown, 50));
		Emulator.press(-5); // "下载|安装"
		assertTrue(Emulator.waitFor(() -> opened.contains(base + "/files/game.jar"), 50));

		view.loadUrl(base + "/files/pack.zip");
		assertTrue(Emulator.waitFor(() -> view.dialogShown, 50));
		Emulator.press(-5);
		File pack = new File(Emulator.root("e:"), AppState.downloadDir + "pack.zip");
		// Up to 20 s for the download to finish.
		assertTrue(Emulator.waitFor(() -> pack.length() == 4, 200));
	}

	@Test
	public void serverAnnouncementIsShownOnceAndOpensItsLink() throws Exception {
		game.setScreen(3);
		DdongUrls.loadAnnouncement(37300); // what the start asks when online
		assertTrue(Emulator.waitFor(() -> AppState.windowStack.hasItems(), 50));
		assertEquals("Новые песни в каталоге", AppState.windowStack.peek().toString());
		Emulator.press(-6); // "打开"
		assertTrue(Emulator.waitFor(() -> opened.contains(base + "/wap/index.wml"), 50));
		// Asked again. The half-second wait below lets a second dialog appear if one were coming.
		DdongUrls.loadAnnouncement(37300);
		Thread.sleep(500);
		assertFalse(AppState.windowStack.hasItems());
	}

	@Test
	public void serverAnnouncementLongerThanFiftyRowsIsShownAndScrolled() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 100; i++)
			text.append("Новые песни в каталоге, неделя ").append(i).append(". ");
		// A hundred sentences, more than fifty rows once wrapped. The file is rewritten in the
		// temp copy, so later calls see this text.
		Files.write(new File(data, "announce.txt").toPath(), ("6|Новости|{base}/wap/index.wml|" + text).getBytes("UTF-8"));
		game.setScreen(3);
		DdongUrls.loadAnnouncement(37300);
		assertTrue(Emulator.waitFor(() -> AppState.windowStack.hasItems(), 50));
		frame(); // the dialog wraps its text
		AppState.windowStack.pushFromTable(12); // "Выход" waits behind it
		Emulator.press(-2); // the text shown scrolls
		Field scrolled = ScrollText.class.getDeclaredField("scrollPos");
		scrolled.setAccessible(true);
		// One down press moves the text by one row.
		assertEquals(1, scrolled.get(AppState.windowStack.peek()));
		Emulator.press(-7, -7); // "Назад", then "Нет"
		assertTrue(Emulator.waitFor(() -> !AppState.windowStack.hasItems(), 20));
	}

	@Test
	public void songMenuInfoShowsTheSongAndRemovingASongOfThePlayingQueueKeepsThePlayerGoing() throws Exception {
		allSongs();
		MusicFile first = (MusicFile) game.audio.getAllSongs().elementAt(0);
		PlayerJobsTest.menu(57, 55); // "Информация"
		Form info = (Form) KuGouPlayer.display.getCurrent();
		assertEquals("Информация", info.getTitle());
		assertEquals(first.getPath(), ((TextField) info.get(info.size() - 1)).getString()); // "Путь:"
		command("Назад");

		Emulator.press(-1, -1, -5); // the last song plays
		MusicFile last = (MusicFile) game.audio.getAllSongs().lastElement();
		assertEquals(last, game.audio.getCurrentSong());
		for (int i = 0; i < 5 && game.libraryScreen.mainList.getIndex() != 1; i++)
			Emulator.press(-1); // the first song
		PlayerJobsTest.menu(57, 48); // "Удалить"
		Emulator.press(-6);
		// 0.3 s before the end. The sleep below lets the song end and the player move on.
		game.audio.seekTo(game.audio.getDuration() - 300000L); // the playing song comes to its end
		Thread.sleep(1500);
		Emulator.press(-7); // the library still answers
		assertEquals(1, game.libraryScreen.getMode());
	}

	/**
	 * Paints frames as the phone does until two in a row agree (the game loop paints into the same image beside the
	 * test) and returns their pixels above the bottom bar (which shows the clock).
	 */
	static int[] frame() throws Exception {
		Field buffer = Chensj.class.getDeclaredField("bufferImage"); // what the phone's screen shows, turned
		buffer.setAccessible(true);
		Image shot = (Image) buffer.get(game);
		int[] last = null;
		// At most 20 paints, about a second of sleeps. If no two agree, the last one painted is
		// returned.
		for (int i = 0; i < 20; i++) {
			game.PAINT(shot.getGraphics());
			// Capped to the image's height in case the bar's value lies below it.
			int h = Math.min(ThemeResources.bottomBarBgValues[1], shot.getHeight());
			int[] px = new int[shot.getWidth() * h];
			shot.getRGB(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), h);
			// The first pass compares with null and never breaks.
			if (Arrays.equals(px, last))
				break;
			last = px;
			Thread.sleep(50);
		}
		return last;
	}

	@Test
	public void selectSeveralShowsTheMarkedListAlone() throws Exception {
		allSongs();
		frame();
		PlayerJobsTest.menu(57, 96); // "Выбрать несколько"
		assertEquals(9, game.libraryScreen.getMode());
		assertDrawnAsAfresh();
		Emulator.press(-7);
	}

	/** The library's screen, drawn on, is what a carousel round trip draws afresh. */
	static void assertDrawnAsAfresh() throws Exception {
		// Waits up to 10 s, or the background redrawn by the lookup would differ from the shot
		// below.
		Thread lookup = AppState.singerLoader.loadThread; // a song's start looks for its singer's photo, then draws the background anew
		if (lookup != null)
			lookup.join(10000);
		// The first frame lets a pending repaint settle before the shot is kept.
		frame();
		int[] shown = frame();
		// A carousel round trip away from the library and back.
		game.setScreen(3);
		game.setScreen(4);
		frame();
		assertArrayEquals(frame(), shown);
	}

	@Test
	public void startingASongFromAnotherListDrawsThatListOnce() throws Exception {
		library(5, 7); // the short songs, while "All songs" is the queue
		frame();
		Emulator.press(-5); // its first song plays
		assertEquals(5, AppState.queueType);
		assertDrawnAsAfresh();
	}

	/** Opens the list on this row of the library's category list, which shows it in this mode. */
	static void library(int row, int mode) throws Exception {
		game.setScreen(3);
		Emulator.press(-4);
		// Up to five back presses to reach the category list (mode 1).
		for (int i = 0; i < 5 && game.libraryScreen.getMode() != 1; i++)
			Emulator.press(-7);
		game.libraryScreen.setCursor(row);
		Emulator.press(-5);
		assertEquals(mode, game.libraryScreen.getMode());
	}

	/** Presses the command with this label on the text field of the form the phone shows (MicroEmulator has no key for it). */
	static void itemCommand(String label) throws Exception {
		Item item = ((Form) KuGouPlayer.display.getCurrent()).get(0);
		// Item keeps its commands in a private field, read by reflection.
		Field commands = Item.class.getDeclaredField("commands");
		Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector list = (Vector) commands.get(item);
		for (int i = 0; i < list.size(); i++)
			if (((Command) list.elementAt(i)).getLabel().equals(label))
				((ItemCommandListener) listener.invoke(item)).commandAction((Command) list.elementAt(i), item);
	}

	@Test
	public void userPlaylistsAreMadeFilledAndRenamedAndFavouritesKeptInTheirFile() throws Exception {
		File card = Emulator.root("e:");
		library(2, 5);
		Emulator.press(-1, -1, -5); // the last row: "Создать плейлист"
		((TextField) ((Form) KuGouPlayer.display.getCurrent()).get(0)).setString("Rock");
		itemCommand(AppState.labels[17]);
		// Each character of the name is written as _ and its decimal code: R 82, o 111, c 99, k
		// 107.
		File rock = new File(card, "DDong/ddongplaylist/_82_111_99_107.m3u");
		assertTrue(Emulator.waitFor(() -> rock.exists(), 50));

		library(0, 2);
		MusicFile song = (MusicFile) game.audio.getAllSongs().elementAt(0);
		PlayerJobsTest.menu(57, 33); // "Добавить в плейлист": the popup MainCanvas draws
		assertTrue(AppState.playlistChooserOpen);
		Emulator.press(-2, -5); // "Rock"
		assertTrue(Emulator.waitFor(() -> new String(Files.readAllBytes(rock.toPath())).contains(song.getPath()), 50));
		Thread.sleep(300);
		assertEquals(2, game.libraryScreen.getMode()); // the list goes on answering
		PlayerJobsTest.menu(57, 33);
		Emulator.press(-5); // "Избранное"
		File best = new File(card, "DDong/mybestlist/" + MediaUtils.encodeChars("mtzhoo123j") + ".m3u");
		assertTrue(Emulator.waitFor(() -> new String(Files.readAllBytes(best.toPath())).contains(song.getPath()), 50));

		// Dropping the cached list makes the library read favourites from their file.
		game.audio.playlists.remove(AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName); // as after a restart
		library(1, 3);
		assertTrue(rows().contains(song.getName()));
		int count = rows().size();
		PlayerJobsTest.menu(57, 47); // "Удалить из плейлиста"
		Emulator.press(-6);
		assertEquals(count - 1, rows().size());

		library(2, 5);
		game.audio.pause();
		Emulator.press(-5, -5); // "Rock": its song plays
		assertEquals(song, game.audio.getCurrentSong());
		Emulator.press(-7);
		PlayerJobsTest.menu(14, 15); // "Переименовать"
		((TextField) ((Form) KuGouPlayer.display.getCurrent()).get(0)).setString("Jazz");
		itemCommand(AppState.labels[17]);
		File jazz = new File(card, "DDong/ddongplaylist/_74_97_122_122.m3u");
		assertTrue(Emulator.waitFor(() -> jazz.exists() && AppState.loadingState == 0, 50));
		// The old "Rock" file must be gone, not left beside the new one.
		assertEquals("[_74_97_122_122.m3u]", Arrays.toString(jazz.getParentFile().list())); // no file stays under another name
		assertTrue(new String(Files.readAllBytes(jazz.toPath())).contains(song.getPath()));
		assertEquals("[Jazz, Создать плейлист]", rows().toString());
		// The queue is named with the plain name, while the file on the card uses the coded one.
		assertEquals(AppState.rootPath + "DDong/ddongplaylist/Jazz.m3u", AppState.queueName); // the playing queue goes with it
	}
}
