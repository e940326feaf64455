/*
 * Wraps one Image; MenuList draws it at a row's left and moves the text past it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 条目图标（如"返回"行的图标）
final class EntryIcon {
	final Image image;

	EntryIcon(Image image) {
		this.image = image;
	}
}
