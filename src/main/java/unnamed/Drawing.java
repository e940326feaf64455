package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Image loading and drawing helpers of the skin: jar images by name, theme tints, region and nine-patch blits.
public class Drawing
{

    // Loads "/<name>.png" from the jar; null when it is missing.
    public static Image loadImage(String name)
    {
        // A leading slash is added when missing and ".png" is always appended, so "skin/bar" loads
        // "/skin/bar.png". Any failure gives null.
        try
        {
            return Image.createImage((new StringBuffer()).append(name.startsWith("/") ? "" : "/").append(name).append(".png").toString());
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Copies the image into an ARGB int array of w * h entries. Returns null when the image is
     * missing.
     */
    public static SkinImage loadSkinImage(String name)
    {
        Image image = loadImage(name);
        if(image == null)
            return null;
        int w = image.getWidth();
        int h = image.getHeight();
        int pixels[] = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return new SkinImage(pixels, w, h);
    }

    // Recolours the pixels to hue h (degrees) and saturation s, keeping their brightness shifted by l; alpha is kept.
    public static int[] tint(int pixels[], float h, float s, float l)
    {
        for(int i = 0; i < pixels.length; i++)
        {
            int c = pixels[i];
            // Brightness weights 30/59/11 are summed over 25500 (255 * 100), so white gives 1 and
            // black 0. The result is shifted by l and clamped to 0..1.
            float y = Math.min(1F, Math.max(0F, (((c >> 16) & 0xff) * 30 + ((c >> 8) & 0xff) * 59 + (c & 0xff) * 11) / 25500F + l));
            // HSL to RGB: q and p are the upper and lower channel levels. For grey 128 with s 0.6:
            // y ≈ 0.502, q ≈ 0.801, p ≈ 0.203.
            float q = y < 0.5F ? y * (1F + s) : (y + s) - y * s;
            float p = 2F * y - q;
            // Red is taken at h + 120, green at h, blue at h - 120.
            pixels[i] = c & 0xff000000 | hueValue(p, q, h + 120F) << 16 | hueValue(p, q, h) << 8 | hueValue(p, q, h - 120F);
        }

        return pixels;
    }

    /**
     * Channel level for hue h. It rises from p to q over 0..60, stays at q up to 180, falls back
     * over 180..240, and is p otherwise. It stays in 0..255 while s is at most 1.
     */
    private static int hueValue(float p, float q, float h)
    {
        // Wraps h - 120 and h + 120 into 0..360. This needs h of at least -360.
        h = (h + 360F) % 360F;
        if(h < 60F)
            p += ((q - p) * h) / 60F;
        else
        if(h < 180F)
            p = q;
        else
        if(h < 240F)
            p += ((q - p) * (240F - h)) / 60F;
        return (int)(p * 255F);
    }

    // Called after the skin is loaded: tints its bars with the saved theme.
    public static void init(int mode)
    {
        setSkin(AppState.skinIndex);
        tintBars();
    }

    public static void setSkin(int skinIndex)
    {
        skin = skinIndex;
    }

    public static void tintBars()
    {
        // Theme 7 keeps the artwork colours. colorTable only has rows 0 to 6, so this return also
        // keeps the index in range.
        if(skin == 7)
            return;
        SkinImage bars[] = {
            ThemeResources.statusBarBg, ThemeResources.bottomBarBg, ThemeResources.dialogBg
        };
        for(int i = 0; i < bars.length; i++)
            if(bars[i] != null)
                bars[i].setPixels(tint(bars[i].getPixels(), colorTable[skin][0], colorTable[skin][2] / 3F, colorTable[skin][1]), bars[i].getWidth(), bars[i].getHeight());

    }

    // Nearest-neighbour resize to w x h, alpha kept.
    public static Image scaleImage(Image image, int w, int h, int mode)
    {
        int sw = image.getWidth();
        int sh = image.getHeight();
        int src[] = new int[sw * sh];
        image.getRGB(src, 0, sw, 0, 0, sw, sh);
        int dst[] = new int[w * h];
        for(int y = 0; y < h; y++)
            for(int x = 0; x < w; x++)
                dst[y * w + x] = src[((y * sh) / h) * sw + (x * sw) / w];

        return Image.createRGBImage(dst, w, h, true);
    }

    // Tiles the image from (tileX, tileY) over the clip rectangle (x, y, w, h).
    public static void drawRegion(Graphics g, Image image, int tileX, int tileY, int areaW, int areaH, int tileSize, int anchor, int x, int y, int w, int h)
    {
        if(image == null)
            return;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // Tiles start at (tileX, tileY) and step by the image size until they pass the right and
        // bottom edges. clipRect only narrows the caller's clip, which is put back afterwards.
        for(int ty = tileY; ty < y + h; ty += image.getHeight())
            for(int tx = tileX; tx < x + w; tx += image.getWidth())
                g.drawImage(image, tx, ty, anchor);

        g.setClip(cx, cy, cw, ch);
    }

    // Nine-slice panel: the corners are kept, the edges and the centre are tiled.
    public static void drawNinePatch(Image image, int left, int top, int right, int bottom, int x, int y, int w, int h, Graphics g)
    {
        int iw = image.getWidth();
        int ih = image.getHeight();
        int sx[] = { 0, left, iw - right };
        int sw[] = { left, iw - left - right, right };
        int sy[] = { 0, top, ih - bottom };
        int sh[] = { top, ih - top - bottom, bottom };
        int dx[] = { x, x + left, (x + w) - right };
        int dw[] = { left, w - left - right, right };
        int dy[] = { y, y + top, (y + h) - bottom };
        int dh[] = { top, h - top - bottom, bottom };
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        for(int i = 0; i < 3; i++)
            for(int j = 0; j < 3; j++)
            {
                // Slices with zero source size are skipped, because the tile loop would step by 0
                // and never end.
                if(sw[j] <= 0 || sh[i] <= 0)
                    continue;
                // Each cell starts from the caller's clip narrowed to that cell, so partial tiles
                // are cut at the cell edge.
                g.setClip(cx, cy, cw, ch);
                g.clipRect(dx[j], dy[i], dw[j], dh[i]);
                // For a 30-px image with 10-px borders drawn 100 wide, the middle column is 80 px
                // wide and takes 8 tiles of 10.
                for(int ty = dy[i]; ty < dy[i] + dh[i]; ty += sh[i])
                    for(int tx = dx[j]; tx < dx[j] + dw[j]; tx += sw[j])
                        g.drawRegion(image, sx[j], sy[i], sw[j], sh[i], 0, tx, ty, 20);

            }

        g.setClip(cx, cy, cw, ch);
    }

    // Theme tints {hue, brightness shift, saturation * 3}: light blue, grey, lilac, green, orange, red, pink; 7 (blue) is the artwork's own colour.
    public static final float colorTable[][] = {
        { 200F, 0F, 1.8F }, { 0F, 0F, 0F }, { 270F, 0F, 1.5F }, { 120F, 0F, 1.5F }, { 30F, 0F, 2.4F }, { 0F, 0F, 2.4F }, { 330F, 0.1F, 1.8F }
    };
    // Highlight colour of the selected list row per theme.
    public static final int colors[] = {
        0x3399cc, 0x808080, 0x9966cc, 0x33aa33, 0xff8800, 0xcc3333, 0xff66aa, 0x3366cc
    };
    /**
     * Stays 7, the artwork's own colour, until setSkin changes it.
     */
    private static int skin = 7;
}
