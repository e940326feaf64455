/*
 * Completes an order that is sent by SMS. It calls the listener's SmsSender, and on success writes
 * an order record and queues the song under the download directory, named after the order info. It
 * then clears the order, shows a message box with the outcome and returns the display to the game
 * canvas in full-screen mode.
 */
package unnamed;

import teldetec.microedition.lcdui.Chensj;

import kg.KuGouPlayer;

final class PurchaseTask implements Runnable {

    PurchaseTask(PurchaseCommandListener listener) {
    	this.listener = listener;
    }
 
    public final void run() {
        // Success is decided only by the boolean from send; no server reply is parsed.
        boolean success = PurchaseCommandListener.getDetail( listener ).send();

        if (success) {
            PurchaseCommandListener.setMessage(listener, "订购成功，已添加到下载列表");
            
            //下载文件路径
            String temp = AppState.rootPath + AppState.downloadDir + RingtoneOrder.getOrderInfo(
                PurchaseCommandListener.getPage( listener ) ).songName + ".mp3";

            //记录订购日志
            try {
                //订购编号
                int purchaseId = RingtoneOrder.getOrderInfo( PurchaseCommandListener.getPage( listener ) ).url
                    .indexOf ( "ID=" ) + 3;
                // Same id extraction as the HTTP order: the text between "ID=" and "&packid". Any
                // exception in this block is swallowed, so the song is still queued.
                int purchaseEndIdx = RingtoneOrder.getOrderInfo( PurchaseCommandListener.getPage( listener ) ).url
                    .indexOf( "&packid" );
                String pId = RingtoneOrder.getOrderInfo( PurchaseCommandListener.getPage( listener ) ).url
                    .substring( purchaseId, purchaseEndIdx );
                String sId = RingtoneOrder.getOrderInfo( PurchaseCommandListener.getPage( listener ) ).orderType
                    + "";
                //订购地址
                String pUrl = RingtoneOrder.getOrderInfo( PurchaseCommandListener.getPage( listener ) ).url;
                String sName = RingtoneOrder.getOrderInfo (PurchaseCommandListener.getPage( listener ) ).songName;
                String sPath = temp;

                SongRecord sr = new SongRecord( pId, sId, pUrl, sName, sPath );
                sr.save( sr );
            } catch ( Exception e ) {
                /* ignore */
            }
        
            // The queued URL here is the order URL itself, not one taken from a server reply.
            DownloadItem item = new DownloadItem(RingtoneOrder.getOrderInfo(PurchaseCommandListener.getPage(listener)).url, temp,
                    false);
            item.setMeta(RingtoneOrder.getOrderInfo(PurchaseCommandListener.getPage(listener)).songName,
                    RingtoneOrder.getOrderInfo(PurchaseCommandListener.getPage(listener)).singerName,
                    RingtoneOrder.getOrderInfo(PurchaseCommandListener.getPage(listener)).price,
                    RingtoneOrder.getOrderInfo(PurchaseCommandListener.getPage(listener)).sizeBytes);
            
            // A refused item returns at once: the order info stays set, no dialog is shown and the
            // display is not switched back.
            if( !MediaUtils.handleResult( AppState.downloadManager, item ) ) {
                RingtoneOrder.setDialogStep(PurchaseCommandListener.getPage(listener), 2);
                RingtoneOrder.resetState(PurchaseCommandListener.getPage(listener), -2);
                AppState.repaintNeeded = true;
                return;
            }
        } else {
            PurchaseCommandListener.setMessage(listener, "订购失败!");
        }
 
        // Cleared only after every read of the order info above, since those reads would get null
        // afterwards.
        RingtoneOrder.setOrderInfo(PurchaseCommandListener.getPage(listener), null);
        RingtoneOrder.setMessageBox(PurchaseCommandListener.getPage(listener), new ScrollText("- 提示 -",
                PurchaseCommandListener.getMessage(listener), "确定", null, 26));
        PurchaseCommandListener.getPage(listener).showingDialog = true;
        RingtoneOrder.setDialogStep(PurchaseCommandListener.getPage(listener), 2);
        RingtoneOrder.resetState(PurchaseCommandListener.getPage(listener), -2);
        AppState.repaintNeeded = true;
 
        // Switches from the order screen back to the game canvas, as the back command does.
        KuGouPlayer.display.setCurrent(KuGouPlayer.game);
        ( (Chensj) KuGouPlayer.game).setFullScreenMode(true);
    }

   private final PurchaseCommandListener listener;
}
