/*
 * Keeps MenuEntry rows in a Vector with one selected index, and paints only the slice of rows that
 * fits, with the selection held near the middle. Height, top offset and row height are fixed at
 * construction. Width is recorded only during paint, so getClipRect reports zero or a stale width
 * until the first paint. Painting reads fonts, colours and icons from ThemeResources, and can mark
 * the playing song through a PlaylistManager.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 滚动列表：MenuEntry 行，选中行保持在可见区中部
public final class MenuList {
	private Vector entries = new Vector();
	private int index;
	private int height;
	private int offset;
	private int rowHeight;
	private int width;
	private int spaceX;
	private int spaceY;
	private boolean showsPlayState;

	public MenuList(int height, int offset, int rowHeight) {
		this.height = height;
		this.offset = offset;
		this.rowHeight = rowHeight;
	}

	/**
	 * This is a shallow copy: both lists share the same MenuEntry objects, so checking an entry in
	 * one list also shows in the other.
	 */
	public MenuList(MenuList list) {
		this(list.height, list.offset, list.rowHeight);
		for (int i = 0; i < list.getCount(); i++)
			entries.addElement(list.entries.elementAt(i));
		index = list.index;
		width = list.width;
		spaceX = list.spaceX;
		spaceY = list.spaceY;
		showsPlayState = list.showsPlayState;
	}

	public final void setSpacing(int x, int y) {
		spaceX = x;
		spaceY = y;
	}

	// 列表为歌曲列表时画出播放状态图标
	public final void setShowsPlayState(boolean showsPlayState) {
		this.showsPlayState = showsPlayState;
	}

	public final void clear() {
		entries.removeAllElements();
		index = 0;
	}

	public final void addEntry(MenuEntry entry) {
		entries.addElement(entry);
	}

	public final void addEntry(MenuEntry entry, int at) {
		entries.insertElementAt(entry, at);
	}

	public final void removeEntry(int at) {
		entries.removeElementAt(at);
		// Clamps the selection to the new last row; removing the only row leaves index at -1.
		index = Math.min(index, entries.size() - 1);
	}

	public final int getCount() {
		return entries.size();
	}

	public final int getIndex() {
		return index;
	}

	public final void selectIndex(int i) {
		// Only the upper bound is clamped: a negative i is kept, and on an empty list the index
		// becomes -1.
		index = Math.min(i, entries.size() - 1);
	}

	public final MenuEntry getEntry() {
		return getEntry(index);
	}

	public final MenuEntry getEntry(int i) {
		return (MenuEntry) entries.elementAt(i);
	}

	public final void setAllChecked(boolean checked) {
		for (int i = 0; i < entries.size(); i++)
			getEntry(i).setChecked(checked);
	}

	public final void moveUp() {
		// Wraps around: moving up from row 0 selects the last row, and moveDown from the last row
		// returns to 0.
		index = index > 0 ? index - 1 : entries.size() - 1;
	}

	public final void moveDown() {
		index = index < entries.size() - 1 ? index + 1 : 0;
	}

	public final int getVisibleCount() {
		// Counts the rows that fit below the top offset, rounded down; for example, height 200,
		// offset 20 and rowHeight 30 give 6.
		return (height - offset) / rowHeight;
	}

	public final int getHeight() {
		return height;
	}

	public final int[] getClipRect(int h, int x, int y) {
		return new int[] {x, y, width, h};
	}

	// 多选列表：每行带勾选框
	public final void paint(Graphics g, int x, int y, int w, int h) {
		paint(g, x, y, w, h, true, null, true);
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean full, PlaylistManager library) {
		paint(g, x, y, w, h, full, library, false);
	}

	private void paint(Graphics g, int x, int y, int w, int h, boolean full, PlaylistManager library, boolean checks) {
		// Stored here so that getClipRect can report the painted width.
		width = w;
		int visible = getVisibleCount();
		// Centres the selection but stops at both ends. With 20 rows, 6 visible and index 10, top
		// is max(0, min(7, 14)) = 7. Index 1 gives 0, and index 19 gives 14.
		int top = Math.max(0, Math.min(index - (visible >> 1), entries.size() - visible));
		g.setFont(ThemeResources.fontTable[ThemeResources.listItemValues[0]]);
		for (int i = top; i < Math.min(entries.size(), top + visible); i++) {
			MenuEntry entry = getEntry(i);
			int rowY = y + offset + (i - top) * rowHeight;
			int textX = x + spaceX;
			int textY = rowY + spaceY;
			// The clip is reset to the whole list area for each row, because a description narrows
			// it for its own row only.
			g.setClip(x, y, w, h);
			if (i == index) {
				if (ThemeResources.listBarBg != null)
					MediaUtils.drawImage(ThemeResources.listBarBg, x, rowY, g);
				g.setColor(ThemeResources.listItemValues[3]);
			} else {
				g.setColor(ThemeResources.listItemValues[1]);
			}
			if (checks) {
				MediaUtils.drawImage(ThemeResources.checkboxIcons[entry.isChecked() ? 1 : 0], textX, textY, g);
				textX += ThemeResources.checkboxIcons[0].getWidth() + spaceY;
			} else if (entry.getIcon() != null) {
				g.drawImage(entry.getIcon().image, textX, textY, 20);
				textX += entry.getIcon().image.getWidth() + spaceY;
			} else if (showsPlayState && library != null && library.getCurrentSong() != null
					&& entry.getKey().equals(library.getCurrentSong().getPath())) {
				g.drawImage(ThemeResources.playListIcons[library.isPlaying() ? 0 : 1], textX, textY, 20);
				textX += ThemeResources.playListIcons[0].getWidth() + spaceY;
			}
			if (entry.getDescription() != null) {
				// Anchor 24 is TOP|RIGHT, so the description ends spaceX from the right edge. The
				// clip then narrows the row so the name is cut off before it reaches the
				// description.
				g.drawString(entry.getDescription(), x + w - spaceX, textY, 24);
				g.clipRect(x, rowY, w - spaceX - g.getFont().stringWidth(entry.getDescription()) - spaceY, rowHeight);
			}
			g.drawString(entry.getName(), textX, textY, 20);
		}
		// Restores the clip to the full screen, not to whatever clip the caller had before.
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
	}
}
