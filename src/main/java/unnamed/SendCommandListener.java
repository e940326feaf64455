/*
 * Handles the phone-number form. OK stores the entered number on the owner and sends the message
 * on a new thread so the command callback returns at once. Back returns to the content text box.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import kg.KuGouPlayer;

final class SendCommandListener
        implements CommandListener {

    @Override
    public final void commandAction(final Command cmd, final Displayable dsp) {
        if (cmd == HelpMenuScreen.getFormOkCommand(owner)) {
            owner.phoneNumber =
                HelpMenuScreen.getPhoneField(owner).getString();
            (new Thread(new SendTask(this))).start();
        } else if (cmd == HelpMenuScreen.getBackCommand(owner)) {
            KuGouPlayer.display.setCurrent(
                HelpMenuScreen.getContentBox(owner));
        }
    }

    private final HelpMenuScreen owner;

    /**
     * Lets SendTask read the owner's number and message text.
     */
    static HelpMenuScreen getOwner(SendCommandListener ref) {
        return ref.owner;
    }

    SendCommandListener(HelpMenuScreen owner) {
        this.owner = owner;
    }
}
