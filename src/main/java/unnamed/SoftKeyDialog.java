/*
 * Base for dialogs with left and right soft keys. Subclasses override handleKey and paint.
 * paintSoftKeys draws a background image and the two labels, using an icon when one exists for the
 * label and text otherwise. dismiss marks the dialog closed and clears AppState.dialog when it
 * points here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 带左右软键的弹窗基类
public class SoftKeyDialog {
	/**
	 * Receives the dialog's actions. Callers check it for null before use.
	 */
	protected DialogActionHandler listener = null;	// 弹窗动作监听器
	
	private boolean dismissed = false;		// 弹窗是否已关闭
	private String okLabel = "确定";		// 左软键文本
	private String cancelLabel = "取消";	// 右软键文本
	
	// 检查弹窗是否已被关闭
	public final boolean isDismissed() {
		return dismissed;
	}
	
	// 设置动作监听器
	public final void setListener(DialogActionHandler listener) {
		this.listener = listener;
	}
	
	// 处理按键事件
	public boolean handleKey(int keyCode) {
		// Base dialogs consume no keys.
		return false;
	}
	
	// 绘制当前弹窗的内容
	public void paint(Graphics g) {
		
	}
	
	// 绘制软键按钮
	public final void paintSoftKeys(Graphics g) {
		if (dismissed)
			return;
		// The clip stops above the bottom bar. softKeys[0] is the shared background, anchored
		// TOP|LEFT (20) at softKeyPos.
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight - ThemeResources
				.bottomBarBg.getHeight());
		g.drawImage(ThemeResources
				.softKeys[0], ThemeResources
				.softKeyPos[0], ThemeResources
				.softKeyPos[1], 20);
		drawSoftKey(okLabel, g, 0);
		drawSoftKey(cancelLabel, g, 1);
	}
	
	// 有对应图标时画图标，否则画文字；side为0画在左边，否则画在右边
	private static void drawSoftKey(String label, Graphics g, int side) {
		// Maps known labels to indices in ThemeResources.softKeys. Any other label keeps -1 and
		// falls back to text, as does a missing array or a null or out-of-range image.
		int iconIndex = -1;
		if (label.equals("选择"))
			iconIndex = 1;
		else if (label.equals("确定"))
			iconIndex = 4;
		else if (label.equals("返回"))
			iconIndex = 3;
		else if (label.equals("取消"))
			iconIndex = 2;
		else if (label.equals("刷新"))
			iconIndex = 5;
		else if (label.equals("退出"))
			iconIndex = 12;
		else if (label.equals("订购"))
			iconIndex = 8;
		else if (label.equals("本曲彩铃"))
			iconIndex = 11;
		Image icons[];
		if ((icons = ThemeResources
				.softKeys) == null || iconIndex < 0
				|| iconIndex >= 
						icons.length 
				|| icons[iconIndex] == null) {
			
			g.setFont(ThemeResources
					.fontTable[
							26]);
			g.setClip(
					0, 
					ThemeResources
						.softKeyPos[
							1], 
					AppState
						.screenWidth, 
					AppState
						.screenHeight - ThemeResources
							.softKeyPos[
								1]);
			g.setColor(0xffffff);
			// Right-hand text is right-aligned with a 10-pixel margin; e.g. a 40-pixel label on a
			// 240-wide screen starts at x 190.
			g.drawString(label, 
					side == 0 ? 
							10 
							: AppState.screenWidth
								- ThemeResources
									.fontTable[
										26]
											.stringWidth(label)
													- 10, 
					ThemeResources
						.softKeyPos[
							1], 20);
			
		} else if (side == 0) {
			g.setClip(
					ThemeResources
						.softKeyPos[0], 
					ThemeResources
						.softKeyPos[1], 
					icons[iconIndex]
						.getWidth(), 
					icons[iconIndex]
						.getHeight());
			g.drawImage(icons[iconIndex],
					ThemeResources
						.softKeyPos[0],
					ThemeResources
						.softKeyPos[1], 20);
			
		} else {
			// The right icon mirrors the left one, inset by softKeyPos[0] from the right edge.
			int x = AppState.screenWidth
					- icons[iconIndex]
							.getWidth()
									- ThemeResources
										.softKeyPos[0];
			g.setClip(x, 
					ThemeResources
						.softKeyPos[1], 
					icons[iconIndex]
						.getWidth(), 
					icons[iconIndex]
						.getHeight());
			g.drawImage(icons[iconIndex], x, 
					ThemeResources
						.softKeyPos[1], 20);
		}
	}
	
	// 关闭弹窗
	public final void dismiss() {
		// Clears the global dialog only if it is this one, so dismissing a stale dialog leaves a
		// newer one showing. The flag then makes paintSoftKeys, and OptionListDialog's paint and
		// handleKey, return early.
		if (AppState.dialog == this)
			AppState.dialog = null;
		dismissed = true;
	}
}
