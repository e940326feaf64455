/*
 * Menu node holding a label, an icon and an optional check state, plus its own PopupMenu of child
 * entries titled with its label. The owner and parent list are set separately through setters.
 * getItems, getCount and hasItems all read the child menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// 菜单条目，可带子菜单并可设为可勾选
public final class PopupMenuEntry {
	private int id;
	private Image icon;
	private String name;
	// 子菜单
	private PopupMenu submenu;
	// 所在的上级菜单
	private PopupMenu parentList;	
	private PopupMenu owner;
	private boolean checkable;
	private boolean checked;
	
	/**
	 * The label comes from AppState.menuTexts at index i, so i must be a valid index there. The
	 * other constructor leaves id at 0.
	 */
	public PopupMenuEntry(int i, Image image, boolean checkable, PopupMenu owner) {
		id = i;
		icon = image;
		this.owner = owner;
		submenu = new PopupMenu(AppState.menuTexts[id]);
		name = AppState.menuTexts[id];
		this.checkable = checkable;
		checked = false;
	}
	
	public PopupMenuEntry(String name, Image icon, boolean checkable, PopupMenu owner) {
		this.icon = icon;
		this.owner = owner;
		submenu = new PopupMenu(name);
		this.name = name;
		this.checkable = checkable;
		checked = false;
	}
	
	public final int getId() {
		return id;
	}
	
	public final Image getIcon() {
		return icon;
	}

	public final String getName() {
		return name;
	}

	public final Vector getItems() {
		return submenu.getItems();
	}
	
	// 返回本条目在上级菜单中的位置，找不到时返回-1
	public final int indexInParent() {
		// Requires setParentList first. It matches sibling names against this entry's submenu
		// title, which the constructors set to the label, so with duplicate labels it returns the
		// first match's index.
		Vector vector = parentList.getItems();
		for (int k = 0, j = parentList.getCount(); k < j; k++)
			if (((PopupMenuEntry) vector.elementAt(k)).name.equals(submenu.getTitle()))
				return k;
		
		return -1;
	}

	public final boolean hasItems() {
		if (submenu != null && submenu.getItems().size() > 0)
			return true;
		else
			return false;
	}
	
	public final int getCount() {
		return submenu.getCount();
	}
	
	public final PopupMenu getOwner() {
		return owner;
	}
	
	public final void setOwner(PopupMenu owner) {
		this.owner = owner;
	}

	public final PopupMenu getParentList() {
		return parentList;
	}

	public final void setParentList(PopupMenu parentList) {
		this.parentList = parentList;
	}

	public final PopupMenu getSubmenu() {
		return submenu;
	}
	
	public final boolean isCheckable() {
		return checkable;
	}
	
	public final boolean isChecked() {
		return checked;
	}
	
	/**
	 * Non-checkable entries keep checked false and just return it. Otherwise the flag flips and
	 * the new value is returned.
	 */
	public final boolean toggleChecked() {
		if (checkable)
			checked = !checked;
		return checked;
	}
}
