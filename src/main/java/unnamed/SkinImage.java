/*
 * Holds ARGB pixels with their width and height. setPixels replaces all three at once and keeps
 * the given array itself, so later writes to it are seen through getPixels.
 */
package unnamed;

// An ARGB pixel image of the skin, drawn with Graphics.drawRGB (MediaUtils.drawImage).
public class SkinImage
{

    public SkinImage(int argb[], int w, int h)
    {
        setPixels(argb, w, h);
    }

    public int[] getPixels()
    {
        return pixels;
    }

    public void setPixels(int argb[], int w, int h)
    {
        pixels = argb;
        width = w;
        height = h;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    private int pixels[];
    private int width;
    private int height;
}
