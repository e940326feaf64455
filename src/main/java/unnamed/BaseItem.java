/*
 * Abstract base for items laid out on a scrolling page: setBounds stores the item's box in page
 * coordinates, and the paint methods receive scrollY to offset drawing on screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseItem
{
    public int left;
    public int top;
    public int width;
    public int height;
    public String label;
    public boolean focused;

    public BaseItem()
    {
        label = "";
        focused = false;
    }

    public final void setBounds(int px, int py, int pw, int ph)
    {
        left = px;
        top = py;
        width = pw;
        height = ph;
    }

    public abstract void paint(Graphics g, int scrollY);

    public abstract void paintFocused(Graphics g, int scrollY);

    public abstract void activate(int displayMode);
}
