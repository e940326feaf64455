/*
 * Single-line text input drawn on a page: paint and paintFocused draw a box with the visible text,
 * masked with asterisks for the password type. activate opens a full-screen TextBox whose OK
 * command, through FormFieldCommandListener, calls setValue. setValue keeps the full value for
 * submission and a copy that fits the box for drawing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

public final class FormField extends BaseItem
{
    /**
     * Text actually drawn; may be a width-truncated copy of value, and stays null until setValue
     * is called, in which case no text is drawn.
     */
    private String displayText;
    public String name;
    public String value;
    public String inputType;
    public String maxLength;
    public FormField()
    {
    }

    public final void paint(Graphics g, int scrollY)
    {
        g.setColor(0x000000);
        g.drawRect(left, top + scrollY, width, height);
        if (displayText != null)
        {
            // Password fields draw one asterisk per character, so the length shows but not the
            // text.
            if (inputType != null && inputType.trim().equals("password"))
            {
                int len = displayText.length();
                String stars = "";
                for (int i = 0; i < len; i++)
                {
                    stars = new StringBuffer().append(stars).append("*").toString();
                }
                g.drawString(stars, left + 2, top + 1 + scrollY, Graphics.LEFT | Graphics.TOP);
            } else
            {
                g.drawString(displayText, left + 2, top + 1 + scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
    public final void paintFocused(Graphics g, int scrollY)
    {
        // Focused fields get a filled blue box with white text; unfocused ones look the same as in
        // paint.
        if (focused)
        {
            g.setColor(0x0053a6);
            g.fillRect(left, top + scrollY, width, height);
        }
        g.setColor(0x000000);
        g.drawRect(left, top + scrollY, width, height);
        if (focused)
            g.setColor(0xffffff);
        if (displayText != null)
        {
            if (inputType != null && inputType.trim().equals("password"))
            {
                int len = displayText.length();
                String stars = "";
                for (int i = 0; i < len; i++)
                {
                    stars = new StringBuffer().append(stars).append("*").toString();
                }
                g.drawString(stars, left + 2, top + 1 + scrollY, Graphics.LEFT | Graphics.TOP);
            } else
            {
                g.drawString(displayText, left + 2, top + 1 + scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
    public final void setValue(String v)
    {
        value = v;
        // Two pixels of padding on each side leave width - 4 for text, matching the x offset of 2
        // used when drawing.
        int maxW = width - 4;
        int textWidth = BrowserView.measureText(v);
        if (textWidth > maxW)
            if (v.length() > 0)
                displayText = HtmlUtil.truncateToWidth(v, maxW);
            else
                displayText = v;
        else
            displayText = v;
    }

    public final void activate(int displayMode)
    {
        // The TextBox limit defaults to 20 characters, takes maxLength when it parses as an
        // integer, and grows to the current value's length, since a TextBox rejects initial text
        // longer than its maximum. Example: maxLength "5" with a 9-character value gives 9.
        int maxLen = 20;
        int constraints = TextField.ANY;
        if (maxLength != null && maxLength.length() > 0)
            try
            {
                maxLen = Integer.parseInt(maxLength);
            } catch (NumberFormatException e)
            {
            }
        if (value != null && value.length() > maxLen)
            maxLen = value.length();
        if (inputType != null && inputType.trim().equals("password"))
            constraints = TextField.PASSWORD;
        TextBox field = new TextBox(null, value, maxLen, constraints);
        Command ok = new Command("确定", Command.OK, 1);
        Command cancel = new Command("取消", Command.BACK, 1);
        field.addCommand(ok);
        field.addCommand(cancel);
        field.setCommandListener(new FormFieldCommandListener(this, ok, field));
        KuGouPlayer.display.setCurrent(field);
    }
}
