/*
 * Handles the two commands of the song edit form that RingtoneOrder.showEditForm builds. The order
 * command copies the trimmed field texts back into the owner's songName and singerName before
 * leaving, while the back command leaves without copying. Both paths put the main canvas back,
 * restore its full-screen mode and flag a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class OrderFormListener implements CommandListener {
    private final Display display;
    private final MainCanvas returnScreen;
    private final RingtoneOrder owner;

    OrderFormListener(RingtoneOrder owner, Display display, MainCanvas returnScreen) {
        this.owner = owner;
        this.display = display;
        this.returnScreen = returnScreen;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are matched by identity against whatever the static RingtoneOrder fields hold
        // when the command arrives.
        if (command == RingtoneOrder.orderCommand) {
            owner.songName = owner.songNameField.getString().trim();
            owner.singerName = owner.singerNameField.getString().trim();
            display.setCurrent(returnScreen);
            returnScreen.setFullScreenMode(true);
            AppState.repaintNeeded = true;
        } else if (command == RingtoneOrder.backCommand) {
            display.setCurrent(returnScreen);
            returnScreen.setFullScreenMode(true);
            AppState.repaintNeeded = true;
        }
    }
}
