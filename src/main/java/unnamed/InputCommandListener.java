/*
 * Handles the two commands of the help screen's text box. Next copies the box's text into the
 * owner's message text and moves on to the address form. Exit puts the game screen back on the
 * display in full-screen mode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import teldetec.microedition.lcdui.Chensj;

import kg.KuGouPlayer;

final class InputCommandListener
        implements CommandListener {

    @Override
    public final void commandAction(final Command cmd, final Displayable dsp) {
        if (cmd == HelpMenuScreen.getNextCommand(owner)) {
            // This saved text is what SendTask later sends as the message body.
            owner.messageText =
                HelpMenuScreen.getContentBox(owner).getString();
            KuGouPlayer.display.setCurrent(
                HelpMenuScreen.getAddressForm(owner));
        } else if (cmd == HelpMenuScreen.getExitCommand(owner)) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.game);
            ((Chensj) KuGouPlayer.game).setFullScreenMode(true);
        }
    }

    private final HelpMenuScreen owner;

    InputCommandListener(HelpMenuScreen owner) {
        this.owner = owner;
    }
}
