/*
 * Runs one ringtone order over HTTP. It downloads the order URL with the configured connection
 * mode and parses the reply; on return code 000000 it queues the song for download and writes an
 * order record. Every outcome except a refused download item ends with a message box showing the
 * result, and the order screen is put into its finished state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 完成订购操作.
 */
final class PurchaseRequestTask implements Runnable {

    PurchaseRequestTask(RingtoneOrder order) {
    	this.order = order;
    }
 
    public final void run() {
        HttpFetcher fetcher = new HttpFetcher();
        String temp = null;
        try {
            // AppState.apnIndex picks direct (1) or gateway access inside HttpFetcher.download.
            fetcher.download( RingtoneOrder.getUrl( this.order ), AppState.apnIndex );
            boolean success = fetcher.isSuccess();
            if ( success ) {
                // The parser is created once and kept on the order for later runs.
                if ( RingtoneOrder.getSongInfo( this.order ) == null ) {
                    RingtoneOrder.setSongInfo(
                        this.order, new UpdateResponseParser() );
                }
                
                byte[] data = fetcher.getData();
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream( data );
                // parse may return null, which the check below treats as a failed order.
                RingtoneOrder.setResponse( this.order,
                    RingtoneOrder.getSongInfo( this.order ).parse( bytearrayinputstream ) );
                bytearrayinputstream.close();
                
                if ( RingtoneOrder.getResponse( this.order ) != null
                    && RingtoneOrder.getResponse( this.order ).returnCode.equals( "000000" ) ) {
                    //设置提示文字
                    temp = "订购成功，已添加到下载列表";
                    //下载存放路径
                    String sPath = AppState.rootPath + AppState.downloadDir
                        + RingtoneOrder.getOrderInfo( this.order ).songName + ".mp3";
                    //添加到下载列表
                    DownloadItem item = new DownloadItem(
                        RingtoneOrder.getResponse( this.order ).downUrl, sPath, false );
                    item.setMeta( RingtoneOrder.getOrderInfo( this.order ).songName,
                        RingtoneOrder.getOrderInfo( this.order ).singerName,
                        RingtoneOrder.getOrderInfo( this.order ).price,
                        RingtoneOrder.getOrderInfo( this.order ).sizeBytes );
                    // When the download manager refuses the item, the screen is reset without a
                    // message box and no order record is written.
                    if ( !MediaUtils.handleResult( AppState.downloadManager, item ) ) {
                        RingtoneOrder.setDialogStep( this.order, 2 );
                        RingtoneOrder.resetState( this.order, -2 );
                        AppState.repaintNeeded = true;
                        return;
                    }
                    
                    //记录订购日志
                    //订购编号
                    int purchaseId = RingtoneOrder.getOrderInfo( this.order ).url
                        .indexOf ( "ID=" ) + 3;
                    // The order id is the text between "ID=" and "&packid" in the order URL.
                    // Example: ...?ID=123&packid=9 gives 123.
                    int purchaseEndIdx = RingtoneOrder.getOrderInfo( this.order ).url
                        .indexOf( "&packid" );
                    String pId = RingtoneOrder.getOrderInfo( this.order ).url
                        .substring( purchaseId, purchaseEndIdx );
                    String sId = RingtoneOrder.getOrderInfo( this.order ).orderType
                        + "";
                    //订购地址
                    String pUrl = RingtoneOrder.getOrderInfo( this.order ).url;
                    String sName = RingtoneOrder.getOrderInfo ( this.order ).songName;
 
                    SongRecord sr = new SongRecord( pId, sId, pUrl, sName, sPath );
                    sr.save( sr );
                } else {
                    temp = "订购失败!";
                }
 
                // Drops the body and the parsed reply so neither is held after the order is done.
                fetcher.clear();
                RingtoneOrder.setResponse( this.order, null );
            } else {
                temp = "订购失败!";
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            temp = "订购失败!";
        }
    
        // Reached on every path except the early return above; temp holds the dialog text.
        RingtoneOrder.setMessageBox( this.order, new ScrollText( "- 提示 -", temp, "确定", null, 26 ) );
        this.order.showingDialog = true;
        RingtoneOrder.setDialogStep( this.order, 2 );
        RingtoneOrder.resetState( this.order, -2 );
        AppState.repaintNeeded = true;
    }

   private final RingtoneOrder order;
}
