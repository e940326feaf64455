/*
 * Drives the RMSBackup MIDlet under the emulator. The test fills a record store whose record IDs
 * have a gap and presses the backup command, which writes a non-empty archive on drive e:. It then
 * deletes the store, presses the repair command, and checks that the records return with their old
 * IDs and bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RMSBackupTest {

	/** Presses one of RMSBackup's commands, as the user does from its form. */
	private static void press(Object midlet, String command) throws Exception {
		// Reads the Command object from the MIDlet's private field by reflection. That same object
		// is passed to the public commandAction, with null as the Displayable.
		Field f = midlet.getClass().getDeclaredField(command);
		f.setAccessible(true);
		Method m = midlet.getClass().getMethod("commandAction", Command.class, Displayable.class);
		m.invoke(midlet, f.get(midlet), null);
	}

	@Test
	public void backsUpAndRestoresEveryRecordStore() throws Exception {
		// The other.otb folder on e: is created before the MIDlet starts, and the archive is
		// expected inside it.
		new File(Emulator.root("e:"), "other.otb").mkdirs();
		Object midlet = Emulator.start("unnamed.RMSBackup");
		RecordStore rs = RecordStore.openRecordStore("settings", true);
		rs.addRecord(new byte[] { 1, 2, 3 }, 0, 3);
		rs.addRecord(new byte[] { 4 }, 0, 1);
		rs.addRecord(new byte[] { 5, 6 }, 0, 2);
		// Deleting record 2 leaves IDs 1 and 3. Restoring must therefore keep record IDs rather
		// than renumber them, as getRecord(1) and getRecord(3) check.
		rs.deleteRecord(2);
		rs.closeRecordStore();

		press(midlet, "commandBackup");
		File archive = new File(Emulator.root("e:"), "other.otb/KuGouPlayer.2rms");
		assertTrue(archive.length() > 0);

		RecordStore.deleteRecordStore("settings");
		press(midlet, "commandRepair");

		rs = RecordStore.openRecordStore("settings", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getRecord(1));
		assertArrayEquals(new byte[] { 5, 6 }, rs.getRecord(3));
		rs.closeRecordStore();
	}
}
