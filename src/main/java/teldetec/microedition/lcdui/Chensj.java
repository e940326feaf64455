/*
 * Base canvas that draws the application sideways: subclasses paint through PAINT into an
 * off-screen image whose sides are swapped, and paint copies it to the screen turned 90 degrees.
 * Key events go through keyPressee, keyReleasee and keyRepeatee, which remap codes to match the
 * turned picture and forward them to the keyPRESSED, keyRELEASED and keyREPEATED hooks for
 * subclasses to override. getViewWidth and getViewHeight report the turned size that drawing code
 * should use.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import magic.microedition.lcdui.Kanvas;

public class Chensj extends Kanvas {

	Image bufferImage;
	Graphics bufferGraphics;
	/**
	 * Physical sizes are taken once in the constructor after switching to full screen; sizeChanged
	 * is empty, so later size changes alter neither them nor the buffer.
	 */
	int screenWidth;
	int screenHeight;

	public Chensj() {
		super.setFullScreenMode(true);

		screenWidth = super.getWidth();
		screenHeight = super.getHeight();

		// the off-screen buffer is drawn rotated, so its sides are swapped
		try {
			// E.g. on a 240x320 screen the buffer is 320 wide and 240 tall, and turning it by
			// TRANS_ROT90 fills the 240x320 display.
			bufferImage = Image.createImage(screenHeight, screenWidth);
			bufferGraphics = bufferImage.getGraphics();
		} catch (Exception e) {
			bufferImage = null;
		}
	}

	protected void paint(Graphics g) {
		PAINT(bufferGraphics);
		g.drawRegion(bufferImage, 0, 0, bufferImage.getWidth(), bufferImage
				.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP
				| Graphics.LEFT);
	}

	protected void sizeChanged(int w, int h) {
	}

	protected void PAINT(Graphics g) {

	}

	// key codes are remapped to match the rotated screen
	public void keyPressee(int keyCode) {

		// The four negative codes cycle -1 to -3 to -2 to -4 to -1; digits 2, 4, 8, 6 and corners
		// 1, 7, 9, 3 each shift one place counter-clockwise around the keypad, and 5, 0 and all
		// other codes pass unchanged.
		switch (keyCode) {
		case -1:
			keyPRESSED(-3);
			break;
		case -2:
			keyPRESSED(-4);
			break;
		case -3:
			keyPRESSED(-2);
			break;
		case -4:
			keyPRESSED(-1);
			break;
		case Canvas.KEY_NUM2:
			keyPRESSED(Canvas.KEY_NUM4);
			break;
		case Canvas.KEY_NUM8:
			keyPRESSED(Canvas.KEY_NUM6);
			break;
		case Canvas.KEY_NUM4:
			keyPRESSED(Canvas.KEY_NUM8);
			break;
		case Canvas.KEY_NUM6:
			keyPRESSED(Canvas.KEY_NUM2);
			break;
		case Canvas.KEY_NUM3:
			keyPRESSED(Canvas.KEY_NUM1);
			break;
		case Canvas.KEY_NUM1:
			keyPRESSED(Canvas.KEY_NUM7);
			break;
		case Canvas.KEY_NUM7:
			keyPRESSED(Canvas.KEY_NUM9);
			break;
		case Canvas.KEY_NUM9:
			keyPRESSED(Canvas.KEY_NUM3);
			break;
		default:
			keyPRESSED(keyCode);
		}

	}

	/**
	 * Repeats the keyPressee table so a released key reaches its hook under the same code as its
	 * press; any change to the mapping must be made in all three methods.
	 */
	public void keyReleasee(int keyCode) {
		switch (keyCode) {

		case -1:
			keyRELEASED(-3);
			break;
		case -2:
			keyRELEASED(-4);
			break;
		case -3:
			keyRELEASED(-2);
			break;
		case -4:
			keyRELEASED(-1);
			break;
		case Canvas.KEY_NUM2:
			keyRELEASED(Canvas.KEY_NUM4);
			break;
		case Canvas.KEY_NUM8:
			keyRELEASED(Canvas.KEY_NUM6);
			break;
		case Canvas.KEY_NUM4:
			keyRELEASED(Canvas.KEY_NUM8);
			break;
		case Canvas.KEY_NUM6:
			keyRELEASED(Canvas.KEY_NUM2);
			break;
		case Canvas.KEY_NUM3:
			keyRELEASED(Canvas.KEY_NUM1);
			break;
		case Canvas.KEY_NUM1:
			keyRELEASED(Canvas.KEY_NUM7);
			break;
		case Canvas.KEY_NUM7:
			keyRELEASED(Canvas.KEY_NUM9);
			break;
		case Canvas.KEY_NUM9:
			keyRELEASED(Canvas.KEY_NUM3);
			break;
		default:
			keyRELEASED(keyCode);
		}
	}

	public void keyRepeatee(int keyCode) {
		switch (keyCode) {

		case -1:
			keyREPEATED(-3);
			break;
		case -2:
			keyREPEATED(-4);
			break;
		case -3:
			keyREPEATED(-2);
			break;
		case -4:
			keyREPEATED(-1);
			break;
		case Canvas.KEY_NUM2:
			keyREPEATED(Canvas.KEY_NUM4);
			break;
		case Canvas.KEY_NUM8:
			keyREPEATED(Canvas.KEY_NUM6);
			break;
		case Canvas.KEY_NUM4:
			keyREPEATED(Canvas.KEY_NUM8);
			break;
		case Canvas.KEY_NUM6:
			keyREPEATED(Canvas.KEY_NUM2);
			break;
		case Canvas.KEY_NUM3:
			keyREPEATED(Canvas.KEY_NUM1);
			break;
		case Canvas.KEY_NUM1:
			keyREPEATED(Canvas.KEY_NUM7);
			break;
		case Canvas.KEY_NUM7:
			keyREPEATED(Canvas.KEY_NUM9);
			break;
		case Canvas.KEY_NUM9:
			keyREPEATED(Canvas.KEY_NUM3);
			break;
		default:
			keyREPEATED(keyCode);
		}
	}

	/**
	 * Empty hooks that subclasses override to receive the remapped key codes.
	 */
	protected void keyREPEATED(int keyCode) {

	}

	protected void keyRELEASED(int keyCode) {

	}

	protected void keyPRESSED(int keyCode) {

	}

	// the rotated sides, under names of their own: MicroEmulator sizes repaints and detects full screen by
	// calling getWidth()/getHeight(), so overriding those leaves most of the screen unpainted
	public int getViewHeight() {
		return screenWidth;
	}

	/**
	 * The width of the turned view is the physical height, e.g. 320 on a 240x320 screen.
	 */
	public int getViewWidth() {
		return screenHeight;
	}
}
