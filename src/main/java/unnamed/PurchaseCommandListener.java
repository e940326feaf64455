/*
 * Handles the two commands of the order screen. Back clears the pending order, cancels its request
 * and returns to the game canvas in full-screen mode. Order starts a PurchaseTask on a new thread,
 * so commandAction returns without waiting for the send.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import teldetec.microedition.lcdui.Chensj;

import kg.KuGouPlayer;

/**
 * 处理订购界面中返回/订购命令的事件. 
 */
final class PurchaseCommandListener implements CommandListener {

    /**
     * Set by PurchaseTask and read back when it builds the result dialog.
     */
    private String message;

    private final RingtoneOrder page;
    private final SmsSender detail;

    PurchaseCommandListener(RingtoneOrder p, SmsSender d) {
        page = p;
        detail = d;
    }
 

    public final void commandAction(Command c, Displayable d) {
        if (c == RingtoneOrder.getBackCommand()) {
            RingtoneOrder.setOrderInfo(page, null);
            page.cancelRequest();

            KuGouPlayer.display.setCurrent(KuGouPlayer.game);
            ((Chensj) KuGouPlayer.game).setFullScreenMode(true);
        } else if (c == RingtoneOrder.getOrderCommand()) {
            (new Thread(new PurchaseTask(this))).start();
        }
    }
 
   /**
    * These static accessors are how PurchaseTask reaches the listener's private fields.
    */
   static SmsSender getDetail(PurchaseCommandListener listener) {
   	return listener.detail;
   }
 
   static String setMessage(PurchaseCommandListener listener, String message) {
   	listener.message = message;
   	return message;
   }
 
   static RingtoneOrder getPage(PurchaseCommandListener listener) {
   	return listener.page;
   }
 
   static String getMessage(PurchaseCommandListener listener) {
   	return listener.message;
   }
}
