/*
 * Handles the commands of a form field's TextBox: OK stores the typed text in the field and calls
 * cancelLoad on the browser list view, and any command then returns the display to the game screen
 * in full-screen mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import teldetec.microedition.lcdui.Chensj;

import kg.KuGouPlayer;

final class FormFieldCommandListener implements CommandListener
{
    private final Command okCommand;
    private final TextBox box;
    private final FormField owner;
    FormFieldCommandListener(FormField owner, Command ok, TextBox tb)
    {
        this.owner = owner;
        okCommand = ok;
        box = tb;
    }

    public final void commandAction(Command cmd, Displayable d)
    {
        if (cmd == okCommand)
        {
            owner.setValue(box.getString());
            AppState.browserScreen.listView.cancelLoad();
        }
        KuGouPlayer.display.setCurrent(KuGouPlayer.game);
        ((Chensj) KuGouPlayer.game).setFullScreenMode(true);
    }
}
