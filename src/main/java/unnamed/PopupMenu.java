/*
 * Holds a menu tree whose levels are PopupMenus inside entries, built by show from the
 * AppState.menuIds, menuChildIds and menuGrandchildIds tables. Navigation state lives in the root:
 * openSubmenu pushes the current level onto path, back pops it, and moveUp and moveDown wrap the
 * selection of the shown level. Entering, toggling and going back notify the listener with an
 * action string, so setListener must come first.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 弹出菜单：一层菜单条目（子菜单也是 PopupMenu）；根菜单同时保存打开的层级、选中项和回调
public final class PopupMenu {
	/**
	 * Set on a root's submenu when its menuIds value is negative; the entries below that root are
	 * built checkable.
	 */
	boolean independent;
	private String title;
	private Vector items = new Vector();
	private int selected;
	private byte[] roots;
	private int font;
	private boolean visible;
	private PopupMenu current = this;
	private Stack path = new Stack();
	private ItemCallback listener;

	public PopupMenu(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final Vector getItems() {
		return items;
	}

	public final int getCount() {
		return items.size();
	}

	public final void setListener(ItemCallback listener) {
		this.listener = listener;
	}

	public final byte[] getRoots() {
		return roots;
	}

	// 按 menuIds 的根序号建菜单：menuChildIds 为子项，menuGrandchildIds 为第三层；负 id 为独立勾选组
	public final void show(byte[] roots, int font) {
		this.roots = roots;
		this.font = font;
		items.removeAllElements();
		for (int i = 0; i < roots.length; i++) {
			// A negative id marks a checkable group, and the entry takes the absolute value, so -7
			// gives id 7.
			int id = AppState.menuIds[roots[i]];
			PopupMenuEntry entry = add(this, Math.abs(id), false);
			entry.getSubmenu().independent = id < 0;
			for (int j = 0; j < AppState.menuChildIds[roots[i]].length; j++) {
				PopupMenuEntry child = add(entry.getSubmenu(), AppState.menuChildIds[roots[i]][j], id < 0);
				for (int k = 0; k < AppState.menuGrandchildIds[roots[i]][j].length; k++)
					add(child.getSubmenu(), AppState.menuGrandchildIds[roots[i]][j][k], id < 0);
			}
		}
		reset();
	}

	// 同 show，另把 labels 作为 id 条目的前几个子项
	public final void showList(String[] labels, byte[] roots, int id, int font) {
		// Each label is inserted at index j, so the labels keep their order ahead of the built
		// children.
		show(roots, font);
		for (int i = 0; i < items.size(); i++) {
			PopupMenuEntry entry = (PopupMenuEntry) items.elementAt(i);
			if (entry.getId() == id)
				for (int j = 0; j < labels.length; j++) {
					PopupMenuEntry label = new PopupMenuEntry(labels[j], null, false, this);
					label.setParentList(entry.getSubmenu());
					entry.getSubmenu().items.insertElementAt(label, j);
				}
		}
	}

	/**
	 * An entry starts checked when its id is in AppState.toggleIds with a true state at the same
	 * index.
	 */
	private PopupMenuEntry add(PopupMenu list, int id, boolean checkable) {
		PopupMenuEntry entry = new PopupMenuEntry(id, null, checkable, this);
		entry.setParentList(list);
		for (int j = 0; j < AppState.toggleIds.length; j++)
			if (AppState.toggleIds[j] == id && AppState.toggleStates[j])
				entry.toggleChecked();
		list.items.addElement(entry);
		return entry;
	}

	private void reset() {
		current = this;
		selected = 0;
		path.removeAllElements();
	}

	public final boolean isOpen() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		// Opening or closing always returns to the top level with the first row selected.
		reset();
		AppState.repaintNeeded = true;
		if (!visible)
			AppState.needsRedraw = true; // as MainCanvas's own close (right soft key): the screen under the menu is drawn afresh
	}

	public final PopupMenuEntry getCurrent() {
		return (PopupMenuEntry) current.items.elementAt(current.selected);
	}

	public final void moveUp() {
		// Adding count minus 1 keeps the sum non-negative, so with 4 rows, 0 wraps to 3.
		current.selected = (current.selected + current.getCount() - 1) % current.getCount();
		AppState.repaintNeeded = true;
	}

	public final void moveDown() {
		current.selected = (current.selected + 1) % current.getCount();
		AppState.repaintNeeded = true;
	}

	// 进入当前条目：通知 "into"，有子菜单则打开并返回 true
	public final boolean openSubmenu() {
		PopupMenuEntry entry = getCurrent();
		// "into" is sent even for a leaf; the false return lets the caller act on the leaf
		// instead.
		listener.onEntry("into", entry);
		if (!entry.hasItems())
			return false;
		path.push(current);
		current = entry.getSubmenu();
		current.selected = 0;
		AppState.repaintNeeded = true;
		return true;
	}

	// 切换当前可勾选条目
	public final void activate() {
		PopupMenuEntry entry = getCurrent();
		if (entry.isCheckable()) {
			entry.toggleChecked();
			listener.onEntry("toggle mark", entry);
		}
		AppState.repaintNeeded = true;
	}

	// 返回上一层
	public final void back() {
		// At the top level back does not close the menu; it only sends "backto root".
		if (path.empty()) {
			listener.onEntry("backto root", getCurrent());
			return;
		}
		current = (PopupMenu) path.pop();
		AppState.repaintNeeded = true;
		// The entry passed is the parent level's row, whose selection was kept while the child was
		// open.
		listener.onEntry("backto", getCurrent());
	}

	// 自 (x, bottom) 向上画出当前层
	public final void paint(Graphics g, int x, int bottom, int margin, int border) {
		if (!visible)
			return;
		Font f = ThemeResources.fontTable[font];
		int rowHeight = f.getHeight() + 4;
		int width = 0;
		for (int i = 0; i < current.getCount(); i++)
			width = Math.max(width, f.stringWidth(((PopupMenuEntry) current.items.elementAt(i)).getName()));
		// Width is the widest name plus one row height for the checkbox side, one for the arrow
		// side, and the margin.
		width += 2 * rowHeight + margin;
		int height = rowHeight * current.getCount();
		// Each open level shifts the box right by one row, and the box ends border pixels above
		// bottom.
		int left = x + path.size() * rowHeight;
		int top = bottom - height - border;
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.setFont(f);
		g.setColor(ThemeResources.popMenuValues[2]);
		g.fillRect(left, top, width, height);
		g.setColor(ThemeResources.popMenuValues[1]);
		// Each border pixel is drawn as a rectangle one pixel larger on every side.
		for (int i = 0; i < border; i++)
			g.drawRect(left - i, top - i, width + 2 * i, height + 2 * i);
		for (int i = 0; i < current.getCount(); i++) {
			PopupMenuEntry entry = (PopupMenuEntry) current.items.elementAt(i);
			int y = top + i * rowHeight;
			if (i == current.selected) {
				g.setColor(Drawing.colors[AppState.highlightColorIndex]);
				g.fillRect(left + 1, y + 1, width - 1, rowHeight - 1);
			}
			g.setColor(ThemeResources.popMenuValues[1]);
			g.drawString(entry.getName(), left + rowHeight, y + 2, 20);
			if (entry.isCheckable() && !entry.hasItems())
				MediaUtils.drawImage(ThemeResources.checkboxIcons[entry.isChecked() ? 1 : 0], left + 2, y + 2, g);
			if (entry.hasItems())
				g.drawImage(ThemeResources.arrowIcon, left + width - 2, y + rowHeight / 2, 10);
		}
	}
}
