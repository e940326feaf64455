/*
 * Handles the OK command of a help-menu screen by putting the game screen back on the display and
 * switching it to full-screen mode; every other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import kg.KuGouPlayer;

final class ReturnToPlayerListener
        implements CommandListener {

    @Override
    public final void commandAction(final Command cmd, final Displayable dsp) {
        if (cmd == HelpMenuScreen.getOkCommand(owner)) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.game);
            KuGouPlayer.game.setFullScreenMode(true);
        }
    }

    private final HelpMenuScreen owner;

    ReturnToPlayerListener(HelpMenuScreen owner) {
        this.owner = owner;
    }
}
