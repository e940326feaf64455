package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuEntry {
	private String name;
	private String description;
	private Image image;
	private EntryHandle primary;
	private EntryHandle secondary;
	private EntryHandle tertiary;
	private EntryHandle quaternary;
	private String title;
	private boolean enabled;


	public MenuEntry(String name, String description) {
		this(name, description, null, null, null, null, null, null);
	}

	public MenuEntry(String name, String description, String title) {
		this(name, description, title, null, null, null, null, null);
	}
	
	public MenuEntry(
			String name,
			String description,
			String title,
			Image image,
			EntryHandle primary,
			EntryHandle secondary,
			EntryHandle tertiary,
			EntryHandle quaternary) {
		this.name = name;
		this.description = description;
		if (title == null) {
			this.title = name;
		} else {
			this.title = title;
		}
		
		this.image = image;
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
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
	
	public final EntryHandle getPrimary() {
		return primary;
	}
	
	public final EntryHandle getSecondary() {
		return secondary;
	}
	
	public final EntryHandle getTertiary() {
		return tertiary;
	}
	
	public final EntryHandle getQuaternary() {
		return quaternary;
	}
	
	public final String getTitle() {
		return title;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
