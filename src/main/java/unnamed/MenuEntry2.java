package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// 菜单条目，可带子菜单并可设为可勾选
public final class MenuEntry2 {
	private int id;
	private Image icon;
	private String name;
	// 子菜单
	private MenuList model;
	// 所在的上级菜单
	private MenuList list;	
	private MenuList owner;
	private boolean checkable;
	private boolean checked;
	
	public MenuEntry2(int i, Image image, boolean checkable, MenuList owner) {
		id = i;
		icon = null;
		this.owner = owner;
		model = new MenuList(AppState.menuNames[id]);
		name = AppState.menuNames[id];
		this.checkable = checkable;
		checked = false;
	}
	
	public MenuEntry2(String name, Image icon, boolean checkable, MenuList owner) {
		icon = null;
		this.owner = owner;
		model = new MenuList(name);
		this.name = name;
		this.checkable = false;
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
		return model.getItems();
	}
	
	// 返回本条目在上级菜单中的位置，找不到时返回-1
	public final int indexInParent() {
		Vector vector = list.getItems();
		for (int k = 0, j = list.getCount(); k < j; k++)
			if (((MenuEntry2) vector.elementAt(k)).name.equals(model.getTitle()))
				return k;
		
		return -1;
	}

	public final boolean hasItems() {
		if (model != null && model.getItems().size() > 0)
			return true;
		else
			return false;
	}
	
	public final int getItemCount() {
		return model.getCount();
	}
	
	public final MenuList getOwner() {
		return owner;
	}
	
	public final void setOwner(MenuList owner) {
		this.owner = owner;
	}

	public final MenuList getParentList() {
		return list;
	}

	public final void setParentList(MenuList list) {
		this.list = list;
	}

	public final MenuList getSubmenu() {
		return model;
	}
	
	public final boolean isCheckable() {
		return checkable;
	}
	
	public final boolean isChecked() {
		return checked;
	}
	
	public final boolean toggleChecked() {
		if (checkable)
			checked = !checked;
		return checked;
	}
}
