package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseItem
{
    public int x;
    public int y;
    public int width;
    public int height;
    public String caption;
    public boolean focused;

    public BaseItem()
    {
        caption = "";
        focused = false;
    }

    public final void setBounds(int px, int py, int pw, int ph)
    {
        x = px;
        y = py;
        width = pw;
        height = ph;
    }

    public abstract void paint(Graphics g, int scrollY);

    public abstract void paintHighlighted(Graphics g, int scrollY);

    public abstract void activate(int displayMode);
}
