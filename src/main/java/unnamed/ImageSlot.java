/*
 * Display state for one pressable image with per-state images, a position, and a width scale of
 * baseWidth times scale over scaleDivisor.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSlot {

	/**
	 * 基准宽度
	 */
	public int baseWidth = 220;

	/**
	 * 当前比例
	 */
	public int scale = 50;

	/**
	 * 分母
	 */
	public int scaleDivisor = 100;

	public int frame = 0;

	public boolean pressed = false;

	/**
	 * 原始图片
	 */
	public Image normalImage = null;

	/**
	 * 选中项图片
	 */
	public Image focusImage = null;

	/**
	 * 按下时的图片
	 */
	public Image pressedImage = null;

	/**
	 * 比例缩放后的图片
	 */
	public Image scaledImage = null;

	/**
	 * 缩放前的图片
	 */
	private Image sourceImage = null;

	public int posX;
	public int posY;
	public boolean visible = true;

	public final void setScale(int scale) {
		this.scale = scale;
		if (this.scale <= 0) {
			visible = false;
		} else {
			// The first positive call captures the current scaledImage as the source, so later
			// rescales start from it instead of compounding. For example, base 220 at scale 50 of
			// 100 requests 110.
			if (sourceImage == null)
				sourceImage = scaledImage;
			if (sourceImage != null)
				scaledImage = Drawing.scaleImage(
					sourceImage, 
					sourceImage.getWidth(), 
					baseWidth * this.scale / this.scaleDivisor, 
					0);
			visible = true;
		}
	}
}
