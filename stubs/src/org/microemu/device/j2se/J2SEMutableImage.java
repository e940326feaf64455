/*
 * Stand-in for MicroEmulator 2.0.4's mutable lcdui image (org.microemu.device.j2se.J2SEMutableImage), which it
 * shadows on the class path. MicroEmulator's own writes the pixels of Graphics.drawRGB straight into the image:
 * without the translation, the clip or the alpha, and it throws when the block leaves the image. A phone draws
 * them like any other image. Chensj paints every screen into a mutable image and the skin is drawn with drawRGB,
 * so this one draws the block as an ARGB image through the same Graphics. The members MicroEmulator calls only.
 */
package org.microemu.device.j2se;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.microemu.device.MutableImage;

public class J2SEMutableImage extends MutableImage {

	private BufferedImage img;

	public J2SEMutableImage(int width, int height) {
		img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
	}

	public javax.microedition.lcdui.Graphics getGraphics() {
		Graphics2D g = img.createGraphics();
		g.setClip(0, 0, img.getWidth(), img.getHeight());
		return new J2SEDisplayGraphics(g, this) {
			public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height,
					boolean processAlpha) {
				if (width <= 0 || height <= 0)
					return;
				BufferedImage block = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				for (int row = 0; row < height; row++)
					for (int col = 0; col < width; col++) {
						int pixel = rgb[offset + row * scanlength + col];
						block.setRGB(col, row, processAlpha ? pixel : pixel | 0xff000000);
					}
				getGraphics().drawImage(block, x, y, null);
			}
		};
	}

	public boolean isMutable() {
		return true;
	}

	public int getWidth() {
		return img.getWidth();
	}

	public int getHeight() {
		return img.getHeight();
	}

	public java.awt.Image getImage() {
		return img;
	}

	public int[] getData() {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	public MutableImage scale(int factor) {
		J2SEMutableImage scaled = new J2SEMutableImage(img.getWidth() * factor, img.getHeight() * factor);
		Graphics2D g = scaled.img.createGraphics();
		g.drawImage(img, 0, 0, scaled.img.getWidth(), scaled.img.getHeight(), null);
		g.dispose();
		return scaled;
	}

	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		if (x < 0 || y < 0 || x + width > img.getWidth() || y + height > img.getHeight())
			throw new IllegalArgumentException("the area leaves the image");
		if (width > 0 && height > 0)
			img.getRGB(x, y, width, height, argb, offset, scanlength);
	}
}
