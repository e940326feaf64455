// Stand-in for MicroEmulator 2.0.4's org.microemu.device.j2se.J2SEMutableImage (a mutable lcdui Image); shadows it.
// The same code as MicroEmulator's, except that the Graphics of the image draws Graphics.drawRGB as a phone does:
// MicroEmulator's writes the pixels straight into the image, ignoring translation, clip and alpha, and throws when
// the rectangle leaves the image. Chensj paints every screen into such an image, so every drawRGB goes here.
package org.microemu.device.j2se;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import org.microemu.device.MutableImage;
import org.microemu.log.Logger;

public class J2SEMutableImage extends MutableImage {

	private BufferedImage img;

	private PixelGrabber grabber = null;

	private int[] pixels;

	public J2SEMutableImage(int width, int height) {
		img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
	}

	public javax.microedition.lcdui.Graphics getGraphics() {
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setClip(0, 0, getWidth(), getHeight());
		J2SEDisplayGraphics displayGraphics = new J2SEDisplayGraphics(g, this) {
			// MIDP: the pixel at (x + i, y + j) is rgb[offset + i + j * scanlength], translated, clipped, and
			// blended by its alpha when processAlpha is set, else opaque
			public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height,
					boolean processAlpha) {
				if (rgb == null)
					throw new NullPointerException();
				if (width <= 0 || height <= 0)
					return;
				BufferedImage block = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				for (int j = 0; j < height; j++)
					for (int i = 0; i < width; i++) {
						int argb = rgb[offset + i + j * scanlength];
						block.setRGB(i, j, processAlpha ? argb : argb | 0xff000000);
					}
				getGraphics().drawImage(block, x, y, null);
			}
		};
		displayGraphics.setColor(0);
		displayGraphics.translate(-displayGraphics.getTranslateX(), -displayGraphics.getTranslateY());
		return displayGraphics;
	}

	public boolean isMutable() {
		return true;
	}

	public int getHeight() {
		return img.getHeight();
	}

	public java.awt.Image getImage() {
		return img;
	}

	public int getWidth() {
		return img.getWidth();
	}

	public int[] getData() {
		if (grabber == null) {
			pixels = new int[getWidth() * getHeight()];
			grabber = new PixelGrabber(img, 0, 0, getWidth(), getHeight(), pixels, 0, getWidth());
		}
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Logger.error(e);
		}
		return pixels;
	}

	public MutableImage scale(int scale) {
		BufferedImage scaled = new BufferedImage(img.getWidth() * scale, img.getHeight() * scale, img.getType());
		Graphics2D g = scaled.createGraphics();
		g.scale(scale, scale);
		g.drawImage(img, 0, 0, null);
		J2SEMutableImage result = new J2SEMutableImage(scaled.getWidth(), scaled.getHeight());
		result.img = scaled;
		return result;
	}

	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		if (x < 0 || y < 0 || x + width > getWidth() || y + height > getHeight())
			throw new IllegalArgumentException("Specified area exceeds bounds of image");
		if ((scanlength < 0 ? -scanlength : scanlength) < width)
			throw new IllegalArgumentException("abs value of scanlength is less than width");
		if (argb == null)
			throw new NullPointerException("null rgbData");
		if (offset < 0 || offset + width > argb.length)
			throw new ArrayIndexOutOfBoundsException();
		if (scanlength < 0) {
			if (offset + scanlength * (height - 1) < 0)
				throw new ArrayIndexOutOfBoundsException();
		} else if (offset + scanlength * (height - 1) + width > argb.length)
			throw new ArrayIndexOutOfBoundsException();
		try {
			new PixelGrabber(img, x, y, width, height, argb, offset, scanlength).grabPixels();
		} catch (InterruptedException e) {
			Logger.error(e);
		}
	}
}
