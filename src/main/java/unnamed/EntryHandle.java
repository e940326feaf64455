package unnamed;

import javax.microedition.lcdui.Image;

// 条目图标（如"返回"行的图标）
final class EntryHandle {
	final Image image;

	EntryHandle(Image image) {
		this.image = image;
	}
}
