/*
 * Performs an order in two HTTP requests made with one fetcher. The body of the first reply,
 * decoded as UTF-8, is appended to the order URL to form the second request. When both requests
 * succeed and the parsed reply has return code 000000, the song's download URL is queued under the
 * download directory and an order record is written. Every other outcome except a refused download
 * item ends with a failure message box.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 分两次请求完成订购操作.
 */
final class SecondStagePurchaseTask implements Runnable {

    SecondStagePurchaseTask(RingtoneOrder order) {
    	this.order = order;
    }
 
    public final void run() {
        HttpFetcher fetcher = new HttpFetcher();
        String message = null;
        try {
            fetcher.download(RingtoneOrder.getUrl( this.order ), AppState.apnIndex);
            boolean success = fetcher.isSuccess();
            if (success) {
                byte[] data = fetcher.getData();
                // data still holds the first body after clear, because clear only drops the
                // fetcher's own reference.
                fetcher.clear();
                // An unsupported encoding throws UnsupportedEncodingException, which is an
                // IOException, so it ends in the failure message below.
                String temp = new String(data, "UTF-8");
                String url = RingtoneOrder.getUrl( this.order ) + temp;
 
                fetcher.download(url, AppState.apnIndex);
                boolean flag = fetcher.isSuccess();
                if (flag) {
                    // The parser is created lazily and stays on the order.
                    if (RingtoneOrder.getSongInfo( this.order ) == null)
                        RingtoneOrder.setSongInfo( this.order,
                            new UpdateResponseParser());
                    
                    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
                    RingtoneOrder.setResponse( this.order,
                        RingtoneOrder.getSongInfo( this.order ).parse(bytearrayinputstream));
                    bytearrayinputstream.close();
                    
                    if ( RingtoneOrder.getResponse( this.order ) != null
                        && RingtoneOrder.getResponse( this.order ).returnCode.equals( "000000" ) ) {
                        //设置提示文字
                        message = "订购成功，已添加到下载列表";
                        //下载文件路径
                        String temp2 = AppState.rootPath + AppState.downloadDir
                            + RingtoneOrder.getOrderInfo(this.order).songName + ".mp3";
                        
                        //添加到下载列表
                        DownloadItem item = new DownloadItem(RingtoneOrder.getResponse(this.order).downUrl, temp2,
                                false);
                        item.setMeta(RingtoneOrder.getOrderInfo(this.order).songName,
                                RingtoneOrder.getOrderInfo(this.order).singerName,
                                RingtoneOrder.getOrderInfo(this.order).price,
                                RingtoneOrder.getOrderInfo(this.order).sizeBytes);

                        // A refused item resets the screen with no message box, and no record is
                        // written.
                        if( !MediaUtils.handleResult( AppState.downloadManager, item ) ) {
                            RingtoneOrder.setDialogStep(this.order, 2);
                            RingtoneOrder.resetState(this.order, -2);
                            AppState.repaintNeeded = true;
                            return;
                        }

                        //记录订购日志
                        try {
                            //订购编号
                            int purchaseId = RingtoneOrder.getOrderInfo( order ).url
                                .indexOf( "ID=" ) + 3;
                            // The record is written only after the item is queued. If the id
                            // cannot be cut from the URL (the text between "ID=" and "&packid"),
                            // the exception is swallowed and the success message stays.
                            int purchaseEndIdx = RingtoneOrder.getOrderInfo( order ).url
                                .indexOf( "&packid" );
                            String pId = RingtoneOrder.getOrderInfo( order ).url
                                .substring( purchaseId, purchaseEndIdx );
                            String sId = RingtoneOrder.getOrderInfo( order ).orderType
                                + "";
                            //订购地址
                            String pUrl = RingtoneOrder.getOrderInfo( order ).url;
                            String sName = RingtoneOrder.getOrderInfo ( order ).songName;
                            String sPath = temp2;

                            SongRecord sr = new SongRecord( pId, sId, pUrl, sName, sPath );
                            sr.save( sr );
                        } catch ( Exception e ) {
                            /* ignore */
                        }
                    } else {
                        message = "订购失败!";
                    }
 
                    // Releases the fetcher's body and the parsed reply once the result is known.
                    fetcher.clear();
                    RingtoneOrder.setResponse(this.order, null);
                } else {
                    message = "订购失败!";
                }
            } else {
                message = "订购失败!";
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            message = "订购失败!";
        }
        
        // Shared ending for success and every failure; only the early return above skips it.
        RingtoneOrder.setMessageBox(this.order, new ScrollText("- 提示 -", message, "确定", null, 26));
        this.order.showingDialog = true;
        RingtoneOrder.setDialogStep(this.order, 2);
        RingtoneOrder.resetState(this.order, -2);
        AppState.repaintNeeded = true;
    }

   private final RingtoneOrder order;
}
