/*
 * Holds one menu item: a name, a description, an optional image, four optional EntryIcon slots, a
 * lookup key and a checked flag. The shorter constructors pass null for everything they omit to
 * the full constructor. The checked flag starts false and is the only field with a setter.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuEntry {
	private String name;
	private String description;
	private Image image;
	private EntryIcon primary;
	private EntryIcon secondary;
	private EntryIcon icon;
	private EntryIcon quaternary;
	private String key;
	private boolean checked;


	public MenuEntry(String name, String description) {
		this(name, description, null, null, null, null, null, null);
	}

	public MenuEntry(String name, String description, String key) {
		this(name, description, key, null, null, null, null, null);
	}
	
	public MenuEntry(
			String name,
			String description,
			String key,
			Image image,
			EntryIcon primary,
			EntryIcon secondary,
			EntryIcon icon,
			EntryIcon quaternary) {
		this.name = name;
		this.description = description;
		// A null key falls back to the name. For example, new MenuEntry("Play", "Start") has the
		// key "Play", so the key is null only when the name is.
		if (key == null) {
			this.key = name;
		} else {
			this.key = key;
		}
		
		this.image = image;
		this.primary = primary;
		this.secondary = secondary;
		this.icon = icon;
		this.quaternary = quaternary;
	}


	public final String getName() {
		return name;
	}
	
	public final String getDescription() {
		return description;
	}
	
	public final Image getImage() {
		return image;
	}
	
	public final EntryIcon getPrimary() {
		return primary;
	}
	
	public final EntryIcon getSecondary() {
		return secondary;
	}
	
	public final EntryIcon getIcon() {
		return icon;
	}
	
	public final EntryIcon getQuaternary() {
		return quaternary;
	}
	
	public final String getKey() {
		return key;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}
}
