package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import kg.KuGouPlayer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The card scan, the library file, playback with its play modes, playlists and tag editing. */
public class LibraryTest {

	static PlaylistManager library;

	/** Starts MicroEmulator (FileConnection, RMS, a display) and lays a card with three songs and a ringtone. */
	static void boot() throws Exception {
		if (KuGouPlayer.game != null)
			return;
		File card = Emulator.root("e:");
		delete(card);
		card.mkdirs();
		Emulator.start("unnamed.RMSBackup");
		new File(card, "music").mkdirs();
		write(new File(card, "music/one.mp3"), mp3(61, id3v2(new byte[][] { frame("TIT2", 1, utf16("Привет")),
				frame("TPE1", 0, "Artist".getBytes("ISO-8859-1")), frame("TALB", 3, "Альбом".getBytes("UTF-8")),
				frame("TYER", 0, "2009".getBytes()), frame("TCON", 0, "(17)".getBytes()),
				frame("COMM", 0, "eng\0note".getBytes()) }), null));
		write(new File(card, "music/two.mp3"), mp3(62, null, id3v1("Second", "Band", 13)));
		write(new File(card, "music/three.mp3"), mp3(63, null, null));
		write(new File(card, "music/ring.mp3"), mp3(10, null, id3v1("Ring", "Band", 13)));
		AppState.fileConnectionSupported = true;
		AppState.encodingSupported = true;
		MediaUtils.initRootDirs();
		AppState.rootPath = "e:/";
		KuGouPlayer.game = new MainCanvas();
		KuGouPlayer.game.initScreens();
		library = KuGouPlayer.game.audio;
		library.initLists();
		library.reload();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		boot();
	}

	@Test
	public void scansTheCardIntoTheLibraryAndReadsItBack() throws Exception {
		assertEquals(3, library.getAllSongs().size());
		MusicFile one = song(library, "e:/music/one.mp3");
		assertEquals("Привет", one.getTitle());
		assertEquals("Artist", one.getArtist());
		assertEquals("Альбом", one.getAlbum());
		assertEquals("2009", one.getYear());
		assertEquals("Rock", one.getGenre());
		assertEquals("note", one.getComment());
		assertEquals("Second", song(library, "e:/music/two.mp3").getTitle());
		assertEquals(1, library.getShortSongs().size());
		assertEquals("Pop", ((MusicFile) library.getShortSongs().elementAt(0)).getGenre());

		assertTrue(new File(Emulator.root("e:"), "DDong/data/ddong.db").length() > 0);
		PlaylistManager again = new PlaylistManager();
		again.initLists();
		assertTrue(again.loadDatabase());
		assertEquals("Привет", song(again, "e:/music/one.mp3").getTitle());
		assertEquals(1, again.getShortSongs().size());
	}

	@Test
	public void playsPausesSeeksAndSetsTheVolume() throws Exception {
		library.setPlayMode(1);
		library.setQueue("allmusic*", 0);
		assertTrue(library.playAt(0));
		assertTrue(library.isPlaying());
		library.pause();
		assertFalse(library.isPlaying());
		library.seekTo(30000000L);
		assertTrue(library.getMediaTime() >= 30000000L);
		library.resume();
		assertTrue(library.isPlaying());
		library.setVolume(40);
		assertEquals(40, library.getVolume());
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
		library.playAt(2);
		library.playNext();
		assertEquals(2, library.getCurrentIndex());
		library.setPlayMode(2); // repeat all
		library.playAt(2);
		library.playNext();
		assertEquals(0, library.getCurrentIndex());
		library.setPlayMode(0); // repeat one
		library.playAt(1);
		library.seekTo(20000000L);
		library.playNext();
		assertEquals(1, library.getCurrentIndex());
		assertTrue(library.getMediaTime() < 20000000L);
		library.setPlayMode(3); // shuffle, repeat all
		library.playAt(0);
		library.playNext();
		assertNotSame(library.getQueue().elementAt(0), library.getCurrentSong());
	}

	@Test
	public void createsRenamesFillsAndDeletesPlaylists() throws Exception {
		String name = "e:/DDong/ddongplaylist/Mix.m3u";
		assertFalse(MediaUtils.isValidFileName("a/b"));
		assertTrue(library.createPlaylist(name));
		assertFalse(library.createPlaylist(name));
		MusicFile one = song(library, "e:/music/one.mp3");
		assertTrue(library.addToPlaylist(one, name));
		assertFalse(library.addToPlaylist(one, name));
		library.savePlaylist(name);
		File file = new File(Emulator.root("e:"), "DDong/ddongplaylist/Mix.m3u");
		assertTrue(new String(read(file), "UTF-8").startsWith("#EXTM3U\ne:/music/one.mp3"));

		library.renamePlaylist(name, "Best");
		String renamed = "e:/DDong/ddongplaylist/Best.m3u";
		assertTrue(library.getPlaylistNames().contains(renamed));
		assertTrue(new File(Emulator.root("e:"), "DDong/ddongplaylist/Best.m3u").exists());
		assertTrue(library.addToPlaylist(one, renamed));
		library.removeFromPlaylist(one, renamed);
		assertEquals(0, library.getPlaylist(renamed).size());
		library.deletePlaylist(renamed);
		assertFalse(library.getPlaylistNames().contains(renamed));
		assertFalse(new File(Emulator.root("e:"), "DDong/ddongplaylist/Best.m3u").exists());
	}

	@Test
	public void writesEditedTagsAndReadsThemAgain() throws Exception {
		MusicFile two = new MusicFile("e:/music/two.mp3");
		ChoiceOption.readTags(two, false, false, true, false);
		two.setTitle("Новое");
		two.setGenre("Jazz");
		assertTrue(ChoiceOption.checkEncoding(two, false, true));
		MusicFile read = new MusicFile("e:/music/two.mp3");
		ChoiceOption.readTags(read, false, false, true, false);
		assertEquals("Новое", read.getTitle());
		assertEquals("Band", read.getArtist());
		assertEquals("Jazz", read.getGenre());
		assertEquals(new File(Emulator.root("e:"), "music/two.mp3").length(), read.getFileSize());
	}

	static MusicFile song(PlaylistManager pm, String path) {
		for (int i = 0; i < pm.getAllSongs().size(); i++)
			if (((MusicFile) pm.getAllSongs().elementAt(i)).getPath().equals(path))
				return (MusicFile) pm.getAllSongs().elementAt(i);
		throw new AssertionError(path);
	}

	/** MPEG-1 layer III frames, 32 kbit/s, 32 kHz mono (4000 bytes a second), between the tags. */
	static byte[] mp3(int seconds, byte[] id3v2, byte[] id3v1) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (id3v2 != null)
			out.write(id3v2);
		byte[] frame = new byte[144];
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = 0x18;
		frame[3] = (byte) 0xc0;
		for (int i = 0; i < seconds * 4000 / 144; i++)
			out.write(frame);
		if (id3v1 != null)
			out.write(id3v1);
		return out.toByteArray();
	}

	static byte[] id3v2(byte[][] frames) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i++)
			body.write(frames[i]);
		int n = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 0x7f), (byte) (n >> 14 & 0x7f),
				(byte) (n >> 7 & 0x7f), (byte) (n & 0x7f) });
		out.write(body.toByteArray());
		return out.toByteArray();
	}

	static byte[] frame(String id, int encoding, byte[] text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = text.length + 1;
		out.write(id.getBytes());
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0, (byte) encoding });
		out.write(text);
		return out.toByteArray();
	}

	static byte[] utf16(String s) throws Exception {
		return s.getBytes("UTF-16"); // with its byte order mark
	}

	static byte[] id3v1(String title, String artist, int genre) {
		byte[] tag = new byte[128];
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
		System.arraycopy(artist.getBytes(), 0, tag, 33, artist.length());
		tag[127] = (byte) genre;
		return tag;
	}

	static void write(File f, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	static byte[] read(File f) throws Exception {
		byte[] data = new byte[(int) f.length()];
		java.io.FileInputStream in = new java.io.FileInputStream(f);
		in.read(data);
		in.close();
		return data;
	}

	static void delete(File f) {
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			delete(list[i]);
		f.delete();
	}
}
