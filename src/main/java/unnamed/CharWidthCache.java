/*
 * Measures text widths in pixels for one font, keeping per-character widths in a table created on
 * first use so that each character up to 0x4DFF is asked of the font only once. Characters above
 * 0x4DFF share one width sampled in the constructor and never enter the table. clear drops the
 * table, and the next charWidth call starts a new one.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Character width cache using a Hashtable to avoid repeated
 * Font.charWidth() calls during string measurement.
 */
public final class CharWidthCache {

    private Hashtable widths;
    private Font font;
    private int defaultWidth;

    public CharWidthCache(Font font) {
        this.font = font;
        // Sampled once here; charWidth returns it for every character above 0x4DFF.
        this.defaultWidth = font.charWidth('\u9177');
        font.getHeight();
    }

    public final void clear() {
        if (widths != null) {
            widths.clear();
            widths = null;
        }
    }

    public final int measureWidth(String text) {
        int totalWidth = 0;
        if (text == null) {
            return 0;
        }

        for (int i = text.length() - 1; i >= 0; --i) {
            totalWidth += charWidth(text.charAt(i));
        }

        return totalWidth;
    }

    public final int charWidth(char ch) {
        if (ch > 0x4DFF) {
            return defaultWidth;
        }

        if (widths == null) {
            widths = new Hashtable();
        }

        Character key = new Character(ch);
        Integer cached = (Integer) widths.get(key);

        if (cached == null) {
            int w = font.charWidth(ch);
            widths.put(key, new Integer(w));
            return w;
        } else {
            return cached.intValue();
        }
    }
}
