package unnamed;

import java.io.File;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet of the suite in MicroEmulator, headless, in this JVM, with
 * FileConnection on and record stores in memory. The emulated memory card lives under
 * target/emulator/.microemulator/filesystem, with the roots "e:" and "c:" the code names.
 */
public class Emulator {

	public static final File HOME = new File("target/emulator").getAbsoluteFile();

	/** The folder that stands for the root "e:/" (or "c:/") of the emulated card. */
	public static File root(String name) {
		File f = new File(HOME, ".microemulator/filesystem/" + name);
		f.mkdirs();
		return f;
	}

	/** Starts the MIDlet (loaded by MicroEmulator's own class loader) and returns it. */
	public static Object start(String midletClass) {
		System.setProperty("user.home", HOME.getPath());
		root("e:");
		root("c:");
		Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "--rms", "memory",
				"--propertiesjad", new File("src/main/jad/KuGouPlayer.jad").getAbsolutePath(), midletClass });
		return MIDletBridge.getCurrentMIDlet();
	}
}
