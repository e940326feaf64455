package unnamed;

// An ARGB pixel image of the skin, drawn with Graphics.drawRGB (MediaUtils.drawImage).
public class SkinImage
{

    public SkinImage(int ai[], int i, int j)
    {
        setPixels(ai, i, j);
    }

    public int[] getPixels()
    {
        return pixels;
    }

    public void setPixels(int ai[], int i, int j)
    {
        pixels = ai;
        width = i;
        height = j;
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
