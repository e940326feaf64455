/*
 * Modal list of text options drawn over the screen: addItem fills the list, handleKey moves a
 * wrapping selection and reports actions, and paint draws a scaled background, a border and the
 * centred items. Confirming keys pass the selected index as a decimal string to the
 * DialogActionHandler with action type 0, 1 or 2. The dialog never dismisses itself and leaves
 * that to the handler.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 选项列表弹窗
public final class OptionListDialog extends SoftKeyDialog {
	private Vector items;		// 选项集合
	/**
	 * Index into items that starts at 0 and is kept in range by handleKey. It stays 0 when the
	 * list is empty.
	 */
	private int selectedIndex;	// 选中项
	
	public OptionListDialog() {
		items = new Vector();
		selectedIndex = 0;
	}
	
	// 添加选项
	public final void addItem(String item) {
		items.addElement(item);
	}
	
	/**
	 * Returns false once dismissed so the key can go elsewhere. Otherwise every key, known or not,
	 * is reported as consumed.
	 */
	public final boolean handleKey(int keyCode) {
		if (isDismissed())
			return false;
		switch (keyCode) {
			case -1: 
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = items.size() - 1;
				// This second check covers an empty list, where size()-1 is -1, and leaves the
				// index at 0.
				if (selectedIndex < 0)
					selectedIndex = 0;
				break;
				
			case -2: 
				selectedIndex++;
				if (selectedIndex >= items.size() 
						|| selectedIndex < 0)
					selectedIndex = 0;
				break;
				
			// These three keys report action types 0, 1 and 2 with the selected index as text.
			// Nothing happens when no listener is set.
			case -5: 
				if (listener != null)
					listener.onAction(
							new StringBuffer()
								.append(selectedIndex)
										.append("")
												.toString(), 
							0, this);
				break;
				
			case -6: 
				if (listener != null)
					listener.onAction(
							new StringBuffer()
								.append(selectedIndex)
										.append("")
												.toString(), 
							1, this);
				break;
				
			case -7:
				if (listener != null)
					listener.onAction(
							new StringBuffer()
								.append(selectedIndex)
										.append("")
												.toString(), 
							2, this);
				break;
				
			default:
				break;
		}
		return true;
	}
	
	public final void paint(Graphics g) {
		if (isDismissed())
			return;
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		int totalWidth = AppState.screenWidth - 80;
		Font font = g.getFont();
		int totalHeight = (font.getHeight() 
				+ 5) * items.size() + 6;
		// Height is font height plus 5 per item plus 6 padding, centred vertically; e.g. three
		// items in a 15-pixel font give (15+5)*3+6 = 66 pixels.
		int y = (AppState.screenHeight - totalHeight) / 2;
		int ai[] = new int[totalWidth * totalHeight];
		// 将背景图按比例缩放到弹窗大小
		int stepY = ThemeResources.dialogBg.getHeight() / totalHeight
				* ThemeResources.dialogBg.getWidth()
				- ThemeResources.dialogBg.getWidth();
		int mod = ThemeResources.dialogBg.getHeight() % totalHeight;
		int stepX = ThemeResources.dialogBg.getWidth() / totalWidth;
		int remainX = ThemeResources.dialogBg.getWidth() % totalWidth;
		
		// Nearest-neighbour scaling: each output row reads every stepX-th source pixel, with
		// remainX carried so a row advances one full source width, then stepY skips the rest of
		// H/h source rows and mod adds an extra row when its remainder overflows. E.g. a 100x60
		// source into 50x40 gives stepX 2, stepY 0 and mod 20, so every second row skips one more
		// source row and all 60 rows are covered.
		int pixelIndex = 0;
		int srcIndex = 0;
		int modBuffer = 0;
		for (int i = totalHeight; i > 0; i--) {
			int xBuffer = 0;
			for (int j = totalWidth; j > 0; j--) {
				ai[pixelIndex++] = ThemeResources.dialogBg.getPixels()[srcIndex];
				srcIndex += stepX;
				if ((xBuffer += remainX) >= totalWidth) {
					xBuffer -= totalWidth;
					srcIndex++;
				}
			}
			srcIndex += stepY;
			if ((modBuffer += mod) >= totalHeight) {
				modBuffer -= totalHeight;
				srcIndex += ThemeResources.dialogBg.getWidth();
			}
		}

		Image image = Image
			.createRGBImage(
					ai, 
					totalWidth, 
					totalHeight, 
					true);
		// Anchor 20 is TOP|LEFT. The 40-pixel x offset matches the 80 taken off the width, which
		// centres the box horizontally.
		g.drawImage(image, 40, y, 20);
		g.setColor(10066329);
		// 绘制边框
		g.drawRect(40, y, totalWidth, totalHeight);
		for (int i = 0; i < items.size(); i++) {
			Object obj = items.elementAt(i);
			if (selectedIndex == i)
				g.setColor(65280);
			else
				g.setColor(0xffffff);
			// Anchor 17 is TOP|HCENTER, so each label is centred on the screen. The selected label
			// gets its own colour.
			g.drawString(obj.toString(), 
					AppState.screenWidth / 2, 
					y + 3, 17);
			y += font.getHeight() + 5;
		}
		super.paint(g);
	}
}
