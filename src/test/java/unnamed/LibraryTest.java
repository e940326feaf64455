/*
 * Exercises the music library end to end on the emulated card: the scan and its saved database,
 * playback and its play modes, the shuffle order, playlists, ID3 tag writing, and the library
 * screen's category rows and folder scan. All tests share one PlaylistManager taken from the
 * booted emulator. The queue, play mode, playlists and scanned songs that one test leaves behind
 * are therefore what the next one finds. Songs are looked up by card path through Emulator.song,
 * and the screen tests drive the interface through Emulator.press key codes and
 * PlayerJobsTest.menu item ids.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import kg.KuGouPlayer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The card scan, the library file, playback with its play modes, playlists and tag editing. */
public class LibraryTest {

	/**
	 * Shared by every test and set only once, in setUp; the folder-scan test changes its contents
	 * and then rescans to bring back the three-song library.
	 */
	static PlaylistManager library;

	@BeforeClass
	public static void setUp() throws Exception {
		// Booting once for the whole class leaves the card already scanned, so each test works on
		// the emulator's library instead of building its own.
		library = Emulator.boot().audio;
	}

	@Test
	public void scansTheCardIntoTheLibraryAndReadsItBack() throws Exception {
		// Three songs are on the card, and exactly one of them is also in the short-song list; its
		// genre identifies it below.
		assertEquals(3, library.getAllSongs().size());
		MusicFile one = Emulator.song(library, "e:/music/one.mp3");
		assertEquals("Привет", one.getTitle());
		assertEquals("Artist", one.getArtist());
		assertEquals("Альбом", one.getAlbum());
		assertEquals("2009", one.getYear());
		assertEquals("Rock", one.getGenre());
		assertEquals("note", one.getComment());
		assertEquals("Second", Emulator.song(library, "e:/music/two.mp3").getTitle());
		assertEquals(1, library.getShortSongs().size());
		assertEquals("Pop", ((MusicFile) library.getShortSongs().elementAt(0)).getGenre());

		// The scan leaves a non-empty database file, and a second manager that only calls
		// initLists and then loadDatabase must see the same Cyrillic title and the same short-song
		// list.
		assertTrue(new File(Emulator.root("e:"), "DDong/data/ddong.db").length() > 0);
		PlaylistManager again = new PlaylistManager();
		again.initLists();
		assertTrue(again.loadDatabase());
		assertEquals("Привет", Emulator.song(again, "e:/music/one.mp3").getTitle());
		assertEquals(1, again.getShortSongs().size());
	}

	@Test
	public void playsPausesSeeksAndSetsTheVolume() throws Exception {
		// Mode 1 is the standard mode, so playNext below moves forward instead of repeating or
		// shuffling.
		library.setPlayMode(1);
		library.setQueue("allmusic*", 0);
		assertTrue(library.playAt(0));
		assertTrue(library.isPlaying());
		library.pause();
		assertFalse(library.isPlaying());
		// While paused, seeking must move the media time to at least the requested position, and
		// resume must make isPlaying true again.
		library.seekTo(30000000L);
		assertTrue(library.getMediaTime() >= 30000000L);
		library.resume();
		assertTrue(library.isPlaying());
		library.setVolume(40);
		assertEquals(40, library.getVolume());
		// playNext from index 0 makes index 1 current; selectPrevious is followed by playPending
		// before the check, and together they return the index to 0.
		library.playNext();
		assertEquals(1, library.getCurrentIndex());
		library.selectPrevious();
		library.playPending();
		assertEquals(0, library.getCurrentIndex());
	}

	@Test
	public void followsThePlayModesToTheEndOfTheList() throws Exception {
		library.setQueue("allmusic*", 0);
		library.setPlayMode(1); // standard: the list ends at its last song
		// At the last of three songs (index 2), standard mode leaves the index at 2, while repeat
		// all wraps it to 0.
		library.playAt(2);
		library.playNext();
		assertEquals(2, library.getCurrentIndex());
		library.setPlayMode(2); // repeat all
		library.playAt(2);
		library.playNext();
		assertEquals(0, library.getCurrentIndex());
		library.setPlayMode(0); // repeat one
		// Repeat one keeps index 1 but restarts it, so the media time falls back below the
		// 20000000 seek point.
		library.playAt(1);
		library.seekTo(20000000L);
		library.playNext();
		assertEquals(1, library.getCurrentIndex());
		assertTrue(library.getMediaTime() < 20000000L);
		library.setPlayMode(3); // shuffle, repeat all
		// In shuffle the next song must not be the same object as queue element 0, the song that
		// was just played.
		library.playAt(0);
		library.playNext();
		assertNotSame(library.getQueue().elementAt(0), library.getCurrentSong());
	}

	@Test
	public void shuffleMovesEverySongAlike() throws Exception {
		library.setQueue("allmusic*", 0);
		// shuffleOrder is private, so reflection reads the permutation that each setPlayMode(4)
		// call draws afresh.
		java.lang.reflect.Field order = PlaylistManager.class.getDeclaredField("shuffleOrder");
		order.setAccessible(true);
		// The current mode is saved so that it can be restored for the tests that follow.
		int mode = AppState.playMode, kept = 0;
		for (int i = 0; i < 900; i++) {
			library.setPlayMode(4); // "shuffle": a new order each time
			// Counts how often the song at position 1 stays at position 1; with three songs and a
			// uniform shuffle that comes to about 300 of 900.
			if (((int[]) order.get(library))[1] == 1)
				kept++;
		}
		library.setPlayMode(mode);
		// The bound of 360 lies well above the expected 300 but below the 450 that a one-in-two
		// chance would give.
		assertTrue(kept + " of 900", kept < 360); // the second of three songs stays second a third of the time, not half
	}

	@Test
	public void aSongOfTheCardPlaysAfterOneListenedOnlineInAnotherFormat() throws Exception {
		// The stream address points at port 1 on the loopback; the test only requires that a card
		// song still starts after a stream of another format was set up.
		library.playStream("http://127.0.0.1:1/song.aac", "Online", "aac"); // a catalogue song's format
		library.setQueue("allmusic*", 0);
		assertTrue(library.playAt(0));
	}

	@Test
	public void createsRenamesFillsAndDeletesPlaylists() throws Exception {
		String name = "e:/DDong/ddongplaylist/Mix.m3u";
		// A name containing a slash is rejected.
		assertFalse(MediaUtils.isValidFileName("a/b"));
		assertTrue(library.createPlaylist(name));
		// A second create with the same name returns false.
		assertFalse(library.createPlaylist(name));
		MusicFile one = Emulator.song(library, "e:/music/one.mp3");
		assertTrue(library.addToPlaylist(one, name));
		// Adding the same song again returns false, so the playlist keeps a single entry.
		assertFalse(library.addToPlaylist(one, name));
		library.savePlaylist(name);
		// savePlaylist writes the file under the encoded form of the playlist's bare name, not
		// under the name given in the path.
		File file = new File(Emulator.root("e:"), "DDong/ddongplaylist/_77_105_120.m3u"); // names are written encoded
		// The file is UTF-8 and starts with the M3U header line followed by the song's card path.
		assertTrue(new String(read(file), "UTF-8").startsWith("#EXTM3U\ne:/music/one.mp3"));

		library.renamePlaylist(name, "Best"); // as PlaylistRenameTask does
		// The new playlist key is the full path built from the bare name that was given to
		// renamePlaylist.
		String renamed = "e:/DDong/ddongplaylist/Best.m3u";
		library.savePlaylist(renamed);
		assertTrue(library.getPlaylistNames().contains(renamed));
		assertFalse(library.getPlaylistNames().contains(name));
		// Saving under the new key writes a file with the encoded new name.
		assertTrue(new File(Emulator.root("e:"), "DDong/ddongplaylist/_66_101_115_116.m3u").exists());
		assertTrue(library.addToPlaylist(one, renamed));
		library.removeFromPlaylist(one, renamed);
		// After one add and one remove, the renamed playlist is empty.
		assertEquals(0, library.getPlaylist(renamed).size());
		library.deletePlaylist(renamed);
		assertFalse(library.getPlaylistNames().contains(renamed));
		// Deleting drops the name from the list and removes its file from the card.
		assertFalse(new File(Emulator.root("e:"), "DDong/ddongplaylist/_66_101_115_116.m3u").exists());
	}

	@Test
	public void writesEditedTagsAndReadsThemAgain() throws Exception {
		// readTags fills a fresh MusicFile from the file; checkEncoding then writes the edited
		// title and genre back and reports success through its return value.
		MusicFile two = new MusicFile("e:/music/two.mp3");
		ChoiceOption.readTags(two, false, false, true, false);
		two.setTitle("Новое");
		two.setGenre("Jazz");
		assertTrue(ChoiceOption.checkEncoding(two, false, true));
		// A second MusicFile read the same way sees the new title and genre, the untouched artist,
		// and a size equal to the file's length on disk.
		MusicFile read = new MusicFile("e:/music/two.mp3");
		ChoiceOption.readTags(read, false, false, true, false);
		assertEquals("Новое", read.getTitle());
		assertEquals("Band", read.getArtist());
		assertEquals("Jazz", read.getGenre());
		assertEquals(new File(Emulator.root("e:"), "music/two.mp3").length(), read.getFileSize());
	}

	@Test
	public void editorSavesTagsLongerThanItsFieldsAndATrackWithItsTotal() throws Exception {
		String title = "Очень длинное название песни, которое никак не влезает в поле";
		String artist = "Исполнитель с очень длинным именем, длиннее пятидесяти букв";
		String album = "Альбом очень длинного названия, длиннее пятидесяти букв";
		File dir = Emulator.root("e:/tags");
		// The ID3v2 frames hold a long title, artist and album in UTF-8 (encoding byte 3) and a
		// track of 3/12 in ISO-8859-1 (encoding byte 0).
		Emulator.write(new File(dir, "long.mp3"), Emulator.mp3(5, Emulator.id3v2(new byte[][] {
				Emulator.frame("TIT2", 3, title.getBytes("UTF-8")), Emulator.frame("TPE1", 3, artist.getBytes("UTF-8")),
				Emulator.frame("TALB", 3, album.getBytes("UTF-8")), Emulator.frame("TRCK", 0, "3/12".getBytes()) }), null));
		MusicFile song = new MusicFile("e:/tags/long.mp3");
		ChoiceOption.readTags(song, true, false, true, false); // as "Редактировать теги" reads the song
		SongInfoForm editor = new SongInfoForm("- Редактор -", null);
		editor.fillForm(song);
		// Saving succeeds even though the texts are longer than the editor's fields.
		assertTrue(editor.saveSong(song)); // "Сохр."
		MusicFile read = new MusicFile("e:/tags/long.mp3");
		ChoiceOption.readTags(read, false, false, true, false);
		// The folder is removed before the assertions, so a failing check still takes it off the
		// card.
		Emulator.delete(dir);
		// Each value read back must be a prefix of the original that is longer than ten
		// characters, and the track keeps only its number and drops the total.
		assertTrue(read.getTitle().length() > 10 && title.startsWith(read.getTitle())); // each cut to its ID3v1 slot
		assertTrue(read.getArtist().length() > 10 && artist.startsWith(read.getArtist()));
		assertTrue(read.getAlbum().length() > 10 && album.startsWith(read.getAlbum()));
		assertEquals("3", read.getTrack());
	}

	static byte[] read(File f) throws Exception {
		// Reads the whole file with a single read call into an array sized from the file's length.
		byte[] data = new byte[(int) f.length()];
		java.io.FileInputStream in = new java.io.FileInputStream(f);
		in.read(data);
		in.close();
		return data;
	}

	/** The library's category list, reached from the player by the carousel. */
	static LibraryScreen categories() throws Exception {
		// Switches to screen 3 and presses key -4, then presses -7 at most five times until the
		// library screen reaches mode 1, and fails if it never does.
		MainCanvas game = KuGouPlayer.game;
		game.setScreen(3);
		Emulator.press(-4);
		for (int i = 0; i < 5 && game.libraryScreen.getMode() != 1; i++)
			Emulator.press(-7);
		assertEquals(1, game.libraryScreen.getMode());
		return game.libraryScreen;
	}

	@Test
	public void categoryRowsOpenTheListsTheirLabelsNameWithTheirCounts() throws Exception {
		LibraryScreen screen = categories();
		// Row 4 is the albums row, and it counts one entry: the single folder that holds the
		// card's songs.
		assertEquals("Альбомы", screen.mainList.getEntry(4).getName());
		assertEquals("(1)", screen.mainList.getEntry(4).getDescription()); // the folder e:/music/
		// Key -1 is pressed until the selection is on the first row.
		while (screen.mainList.getIndex() > 0)
			Emulator.press(-1);
		int[] modes = { 2, 3, 5, 4, 6, 7 }; // all songs, Favourites, playlists, artists, albums (folders), ringtones
		for (int row = 0; row < modes.length; row++) {
			// Each row opens with -5 into its own mode, and then -7 and -2 leave that mode and
			// move to the next row.
			Emulator.press(-5);
			assertEquals("row " + row, modes[row], screen.getMode());
			Emulator.press(-7, -2);
		}
	}

	@Test
	public void folderPickerScansASubFolderAndARescanShowsItsProgressAndCanBeCancelled() throws Exception {
		// A second folder with one song in it is what the folder scan below should find.
		File other = new File(Emulator.root("e:"), "other");
		other.mkdirs();
		Emulator.write(new File(other, "four.mp3"), Emulator.mp3(61, null, null));
		LibraryScreen screen = categories();
		PlayerJobsTest.menu(36, 28); // "Обновить библиотеку" → "Сканировать папку": the roots
		Emulator.press(-4); // into e:/, not the next screen
		assertEquals(4, KuGouPlayer.game.screenState);
		// Key -2 is pressed up to eight times until the picker selects e:/other/.
		for (int i = 0; i < 8 && !"e:/other/".equals(screen.folderPicker.getSelectedPath()); i++)
			Emulator.press(-2);
		Emulator.press(-5);
		assertTrue(Emulator.waitFor(() -> AppState.scanFinished, 100)); // the popup says done
		assertEquals(1, AppState.subMode);
		// Scanning one folder leaves only that folder's song in the library.
		assertEquals(1, library.getAllSongs().size());
		assertEquals("e:/other/four.mp3", ((MusicFile) library.getAllSongs().elementAt(0)).getPath());
		Emulator.press(-6);

		byte[] ring = Emulator.mp3(1, null, null);
		// 900 small files make the full rescan long enough to be cancelled part way through.
		for (int i = 0; i < 900; i++)
			Emulator.write(new File(other, i + ".mp3"), ring);
		PlayerJobsTest.menu(36, 11); // "Обновить всю библиотеку"
		Emulator.press(-7); // cancel
		assertTrue(Emulator.waitFor(() -> AppState.scanFinished, 100));
		// The cancelled scan stops before all 900 songs are added and leaves both the file count
		// and the byte count unfinished.
		assertTrue(library.getShortSongs().size() < 900);
		assertTrue(AppState.totalCount - AppState.doneCount > 0); // "Осталось:"
		assertTrue(AppState.sizeTotal - AppState.sizeDone > 0); // "Осталось байт:"
		Emulator.press(-6);
		// Once the extra folder is gone, a full rescan brings back the three original songs and
		// leaves nothing remaining.
		Emulator.delete(other);
		PlayerJobsTest.menu(36, 11);
		assertTrue(Emulator.waitFor(() -> AppState.scanFinished, 100));
		assertEquals(3, library.getAllSongs().size());
		assertEquals(0, AppState.totalCount - AppState.doneCount);
		Emulator.press(-6);
	}
}
