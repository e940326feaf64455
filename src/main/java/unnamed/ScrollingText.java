/*
 * Draws one line of text in a fixed box. The text is centred when it fits; otherwise it scrolls
 * left as a marquee, with a second copy following after a gap. tick advances the scroll and counts
 * frames, reporting once the frame limit has passed, and paint draws the current position.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
    private String text;
    private int textWidth;
    private Font font;
    private int fontHeight;
    private int color;
    private int x;
    private int y;
    private int areaWidth;
    private int areaHeight;
    private int scrollX;
    private int frameLimit;
    private int frameCount;
    private boolean scrolling;
    /**
     * Static, so setScrollSpeed changes the speed of every instance at once.
     */
    private static int scrollSpeed = 2;
    private int gap = 10;
    
    public ScrollingText(int x, int y, int width, int height) {
        setFont(ThemeResources.fontTable[26]);
        this.color = 0;
        this.x = x;
        this.y = y;
        this.areaWidth = width;
        this.areaHeight = height;
        // The gap between the two copies is a third of the box width and replaces the default of
        // 10. For example, a 90-pixel box gives 30.
        this.gap = this.areaWidth / 3;
        this.resetScroll();
    }
    
    public final void setText(String text, Font font, int color, int frameLimit) {
        this.text = text;
        this.setFont(font);
        this.textWidth = this.font.stringWidth(this.text);
        this.resetScroll();
        this.color = 0xFFFFFF;
        this.frameLimit = frameLimit;
    }
    
    private void setFont(Font font) {
        if (font != null) {
            this.font = font;
            this.fontHeight = font.getHeight();
            this.resetScroll();
        }
    }
    
    public final void setFrameLimit(int limit) {
        this.frameLimit = limit;
    }

    public final void setScrollSpeed(int speed) {
        scrollSpeed = speed;
    }
    
    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (this.text == null) {
            return;
        }
        
        // Only the vertical offset is applied. The translation is reset to the origin at the end,
        // not to its value before the call.
        g.translate(0, offsetY);
        g.setColor(this.color);
        g.setFont(this.font);
        
        if (this.textWidth > this.areaWidth) {
            // Anchor 20 is TOP|LEFT. The second copy starts textWidth + gap to the right, so the
            // text wraps round with only the gap between copies.
            g.drawString(this.text, this.x + this.scrollX, 
                        this.y + ((this.areaHeight - this.fontHeight) / 2), 20);
            g.drawString(this.text, this.x + this.scrollX + this.textWidth + this.gap, 
                        this.y + ((this.areaHeight - this.fontHeight) / 2), 20);
        } else {
            g.drawString(this.text, this.x + ((this.areaWidth - this.textWidth) / 2), 
                        this.y + ((this.areaHeight - this.fontHeight) / 2), 20);
        }
        
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }
    
    public final boolean tick() {
        if (this.scrolling && this.textWidth > this.areaWidth) {
            // Wraps once the second copy reaches the box's left edge. For example, with gap 30 and
            // textWidth 120, scrollX runs from 30 down to -150, 90 ticks at speed 2, then resets,
            // which also restarts the frame count.
            if (this.scrollX + this.textWidth + this.gap <= 0) {
                this.resetScroll();
            } else {
                this.scrollX -= scrollSpeed;
            }
        }
        
        // Uses post-increment. With frameLimit 5 this first returns true on the seventh call after
        // a reset, and it keeps returning true until the next reset.
        if (this.frameCount++ > this.frameLimit) {
            this.scrolling = false;
            return true;
        }
        return false;
    }
    
    public final String getText() {
        return this.text;
    }
    
    private void resetScroll() {
        this.scrollX = this.gap;
        this.frameCount = 0;
        this.scrolling = true;
    }
    
    public final int getAreaWidth() {
        return this.areaWidth;
    }
    
    public final int getAreaHeight() {
        return this.areaHeight;
    }
}
