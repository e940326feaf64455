package unnamed;

import javax.microedition.lcdui.Image;

// A bitmap font: one strip image holding the glyphs of chars side by side, each glyphWidth x glyphHeight.
public class NumberFont
{

    /**
     * Glyphs in the strip follow the order of glyphChars, each w pixels wide.
     */
    public NumberFont(Image image, int w, int h, char glyphChars[])
    {
        strip = image;
        glyphWidth = w;
        glyphHeight = h;
        chars = glyphChars;
    }

    private Image strip;
    private int glyphWidth;
    private int glyphHeight;
    private char chars[];
}
