/*
 * Page item that carries an action instead of drawing: both paint methods do nothing, and activate
 * sends "go" to the attached Request and "prev" and "refresh" to the owning BrowserView.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardEvent extends BaseItem
{
    public String action;
    public String type;
    public Request request;
    private BrowserView owner;

    public CardEvent(BrowserView o)
    {
        action = "";
        owner = o;
    }

    public final void paint(Graphics g, int scrollY)
    {
    }

    public final void paintFocused(Graphics g, int scrollY)
    {
    }

    public final void activate(int displayMode)
    {
        // Any other action string, or "go" without a request, does nothing.
        if (action.equals("go") && request != null)
        {
            request.activate(displayMode);
        } else if (action.equals("prev"))
        {
            owner.goBack();
        } else if (action.equals("refresh"))
        {
            owner.reload();
        }
    }
}
