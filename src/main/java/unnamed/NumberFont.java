package unnamed;

import javax.microedition.lcdui.Image;

// A bitmap font: one strip image holding the glyphs of chars side by side, each glyphWidth x glyphHeight.
public class NumberFont
{

    public NumberFont(Image image, int i, int j, char ac[])
    {
        strip = image;
        glyphWidth = i;
        glyphHeight = j;
        chars = ac;
    }

    private Image strip;
    private int glyphWidth;
    private int glyphHeight;
    private char chars[];
}
