/*
 * Keeps scheduled pop-up items and the ids already shown. The ids are read once from
 * DDong/data/popAdId.db under AppState.rootPath in the default charset, and a missing or
 * unreadable file leaves the string empty.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PopAdStore {

	private Vector items;
	private String shownIds;

	public PopAdStore() {
		items = new Vector();
		shownIds = "";
		InputStream is = null;

		try {
			int[] size = new int[1];
			is = FileUtils.readFile(AppState.rootPath + "DDong/data/"
					+ "popAdId.db", size);
			if (is == null) {
				return;
			}
			if (size[0] > 0) {
				byte[] buffer = new byte[size[0]];
				is.read(buffer);
				shownIds = new String(buffer);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Appends raw bytes to the id file after ensuring its directory exists, and returns false when
	 * the directory cannot be created.
	 */
	public static boolean addShownId(byte[] id) {

		if (!FileUtils.createDirectory(AppState.rootPath + "DDong/data/")) {
			return false;
		} else {
			return FileUtils.appendFile(AppState.rootPath + "DDong/data/"
					+ "popAdId.db", id);
		}
	}

	public final void addItem(PopAdItem item) {
		items.addElement(item);
	}

	public final String getShownIds() {
		return shownIds;
	}
}
