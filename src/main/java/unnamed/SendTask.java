/*
 * Sends the owner's stored message text by SMS to the owner's stored phone number, then shows the
 * owner's alert box with a success or failure text.
 */
package unnamed;

import kg.KuGouPlayer;

final class SendTask
        implements Runnable {

    public final void run() {
        SmsSender smsSender = new SmsSender();

        // send() runs only if prepare() returns true; a false from either call gives the failure
        // text.
        if (smsSender.prepare(
                SendCommandListener.getOwner(
                    listener).phoneNumber,
                SendCommandListener.getOwner(
                    listener).messageText)
                && smsSender.send()) {
            HelpMenuScreen.getAlertBox(
                SendCommandListener.getOwner(
                    listener)).setString("发送成功!");
        } else {
           HelpMenuScreen.getAlertBox(
                SendCommandListener.getOwner(
                    listener)).setString("发送失败!");
        }

        KuGouPlayer.display.setCurrent(
            HelpMenuScreen.getAlertBox(
                SendCommandListener.getOwner(
                    listener)));
    }

    private final SendCommandListener listener;

    SendTask(SendCommandListener listener) {
        this.listener = listener;
    }
}
