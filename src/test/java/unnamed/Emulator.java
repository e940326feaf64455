package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import kg.KuGouPlayer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet of the suite in MicroEmulator, headless, in this JVM, with
 * FileConnection on and record stores in memory. The MIDlet is loaded by the system class loader,
 * so a test sees the program's own statics. The emulated memory card lives under
 * target/emulator/.microemulator/filesystem, with the roots "e:" and "c:" the code names.
 */
public class Emulator {

	/**
	 * Kept absolute because it becomes user.home, and MicroEmulator keeps its .microemulator
	 * folder (and with it the card) under that home.
	 */
	public static final File HOME = new File("target/emulator").getAbsoluteFile();

	/** The folder that stands for the root "e:/" (or "c:/") of the emulated card. */
	public static File root(String name) {
		File f = new File(HOME, ".microemulator/filesystem/" + name);
		f.mkdirs();
		return f;
	}

	/**
	 * Starts the MIDlet and returns it. Its JAD points the server and the CMWAP gateway at a closed port
	 * of this machine; a test that talks to the replacement server sets DdongUrls.server itself.
	 */
	public static Object start(String midletClass) throws Exception {
		// Set before Headless.main so the emulator's folder and card land under HOME and not the
		// real home.
		System.setProperty("user.home", HOME.getPath());
		root("e:");
		root("c:");
		File jad = new File(HOME, "KuGouPlayer.jad");
		// The two lines go after the suite's own attributes. Port 1 on the loopback is closed, so
		// start-up connections fail at once.
		write(jad, (new String(LibraryTest.read(new File("src/main/jad/KuGouPlayer.jad")), "UTF-8")
				+ "ddong-server: http://127.0.0.1:1\nddong-gateway: 127.0.0.1:1\n").getBytes("UTF-8"));
		Headless.main(new String[] { "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
				"--rms", "memory", "--propertiesjad", jad.getPath(), midletClass });
		return MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Lays a card with three songs and a ringtone, starts the player as the phone does (intro, logo and
	 * staged loading), answers its first-run prompts with the left soft key as a user would (so the card is
	 * scanned), closes the scan's progress popup and returns the player's canvas.
	 */
	public static MainCanvas boot() throws Exception {
		// One boot per JVM: later calls get the running canvas and the card as earlier tests left
		// it (renamed and removed songs included).
		if (KuGouPlayer.game != null)
			return KuGouPlayer.game;
		// Files left from an earlier run would add songs to the scan.
		delete(new File(HOME, ".microemulator/filesystem"));
		File card = root("e:");
		new File(card, "music").mkdirs();
		// One text frame for each encoding byte: 1 with a byte-order mark (Java's "UTF-16" writes
		// one), 0 Latin-1, 3 UTF-8.
		write(new File(card, "music/one.mp3"), mp3(61, id3v2(new byte[][] { frame("TIT2", 1, "Привет".getBytes("UTF-16")),
				frame("TPE1", 0, "Artist".getBytes("ISO-8859-1")), frame("TALB", 3, "Альбом".getBytes("UTF-8")),
				frame("TYER", 0, "2009".getBytes()), frame("TCON", 0, "(17)".getBytes()),
				frame("COMM", 0, "eng\0note".getBytes()) }), null));
		// Lengths of 61, 62 and 63 s tell the songs apart. The 10 s ring file is the short one.
		write(new File(card, "music/two.mp3"), mp3(62, null, id3v1("Second", "Band", 13)));
		write(new File(card, "music/three.mp3"), mp3(63, null, null));
		write(new File(card, "music/ring.mp3"), mp3(10, null, id3v1("Ring", "Band", 13)));
		start("kg.KuGouPlayer");
		// Up to 60 s for the intro and the staged loading.
		waitFor(() -> KuGouPlayer.game != null && KuGouPlayer.game.screenState > 1, 600);
		Thread.sleep(300);
		MainCanvas game = KuGouPlayer.game;
		// At most ten presses, so a prompt that keeps coming back cannot hang the boot. The check
		// below reports it.
		for (int i = 0; i < 10 && AppState.windowStack.hasItems(); i++)
			press(-6);
		if (AppState.subMode == 1)
			press(-5);
		if (game.screenState == 1 || AppState.windowStack.hasItems() || game.audio.getAllSongs().size() == 0)
			throw new AssertionError("the player did not start: state " + game.screenState + ", prompt "
					+ AppState.windowStack.peek() + ", songs " + game.audio.getAllSongs().size());
		return game;
	}

	/** Presses and releases keys on the player (codes as the program sees them after the porting layer). */
	public static void press(int... keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			KuGouPlayer.game.keyPRESSED(keys[i]);
			Thread.sleep(120); // a frame or two of the game loop
			KuGouPlayer.game.keyRELEASED(keys[i]);
			// The pause after the release keeps two presses in a row from falling into the same
			// frame.
			Thread.sleep(150);
		}
	}

	/** Waits up to tenths/10 seconds until done. */
	public static boolean waitFor(Callable<Boolean> done, int tenths) throws Exception {
		for (int i = 0; i < tenths; i++) {
			if (done.call())
				return true;
			Thread.sleep(100);
		}
		// One last check after the full wait, so a condition met during the final sleep still
		// counts. For example, 50 tenths is about 5 s.
		return done.call();
	}

	public static MusicFile song(PlaylistManager pm, String path) {
		for (int i = 0; i < pm.getAllSongs().size(); i++)
			if (((MusicFile) pm.getAllSongs().elementAt(i)).getPath().equals(path))
				return (MusicFile) pm.getAllSongs().elementAt(i);
		// Throws if no song has exactly this path.
		throw new AssertionError(path);
	}

	/** MPEG-1 layer III frames, 32 kbit/s, 32 kHz mono (4000 bytes a second), between the tags. */
	static byte[] mp3(int seconds, byte[] id3v2, byte[] id3v1) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (id3v2 != null)
			out.write(id3v2);
		// Frame length 144 * 32000 / 32000 = 144 bytes. The bytes after the 4-byte header stay
		// zero.
		byte[] frame = new byte[144];
		// FF FB: sync, MPEG-1, layer III, no CRC. 0x18: bitrate index 1 (32 kbit/s), 32 kHz, no
		// padding. 0xC0: mono.
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = 0x18;
		frame[3] = (byte) 0xc0;
		// For example, 61 s gives 244000 / 144 = 1694 whole frames (243936 bytes), a little under
		// 61 s.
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
		// ID3v2.3 header: the size leaves out these 10 bytes and is spread over four 7-bit bytes.
		// For example, n = 200 gives 0, 0, 1, 72.
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 0x7f), (byte) (n >> 14 & 0x7f),
				(byte) (n >> 7 & 0x7f), (byte) (n & 0x7f) });
		out.write(body.toByteArray());
		return out.toByteArray();
	}

	static byte[] frame(String id, int encoding, byte[] text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The frame size counts the encoding byte plus the text. Unlike the tag header, it is a
		// plain 32-bit big-endian number.
		int n = text.length + 1;
		out.write(id.getBytes());
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0, (byte) encoding });
		out.write(text);
		return out.toByteArray();
	}

	static byte[] id3v1(String title, String artist, int genre) {
		byte[] tag = new byte[128];
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		// Byte counts are taken from char counts, so titles and artists must be ASCII and at most
		// 30 characters, or they run into the next field.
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

	static void delete(File f) {
		File[] list = f.listFiles();
		// Children first, since File.delete does not remove a folder that still has files. A
		// missing folder lists as null and is left alone.
		for (int i = 0; list != null && i < list.length; i++)
			delete(list[i]);
		f.delete();
	}

	/** The pixels of an image the player draws into: a field of MainCanvas or of the porting layer Chensj. */
	static int[] pixels(Class owner, String field) throws Exception {
		java.lang.reflect.Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		// The field is read from the running canvas, so the owner must be MainCanvas or a class it
		// extends.
		javax.microedition.lcdui.Image image = (javax.microedition.lcdui.Image) f.get(KuGouPlayer.game);
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	/** What the phone's screen shows (the porting layer's buffer, portrait). */
	static int[] screen() throws Exception {
		return pixels(teldetec.microedition.lcdui.Chensj.class, "bufferImage");
	}

	/** How bright the player's screen was last drawn: the mean of its pixels' channels, 0 to 255. */
	static int brightness() throws Exception {
		int[] pixels = screen();
		long sum = 0;
		for (int i = 0; i < pixels.length; i++)
			sum += (pixels[i] >> 16 & 0xff) + (pixels[i] >> 8 & 0xff) + (pixels[i] & 0xff);
		// Alpha is ignored. For example, an all-white screen gives 255.
		return (int) (sum / pixels.length / 3);
	}
}
