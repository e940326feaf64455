/*
 * Completes a type-1 order on its own thread after the confirm key. A free item is queued for
 * download at filePath at once. A paid one is first charged by SMS to the address in orderInfo, or
 * handed to a read-only confirmation box when contentMode is 1. A successful order is recorded in
 * SongRecord so OrderRequestTask can queue it again later; orderInfo is cleared and a step-2
 * notice replaces messageBox.
 */
package unnamed;

final class SmsOrderTask implements Runnable {
    private final String filePath;
    private final RingtoneOrder owner;

    SmsOrderTask(RingtoneOrder owner, String filePath) {
        this.owner = owner;
        this.filePath = filePath;
    }

    public final void run() {
        DownloadItem item;
        SongRecord record;
        SmsSender smsSender = null;
        String message;
        // free items are queued directly, others are paid by SMS first
        if ((owner.orderInfo.freeFlag != null && owner.orderInfo.freeFlag.equals("0")) || owner.orderInfo.price.equals("0")) {
            message = "订购成功，已添加到下载列表";
            item = new DownloadItem(owner.orderInfo.url, filePath, false);
            item.setMeta(owner.orderInfo.songName, owner.orderInfo.singerName, owner.orderInfo.price, owner.orderInfo.sizeBytes);
            // If the download list rejects the item, the task ends at step 2 without a new notice,
            // and orderInfo stays set.
            if (!MediaUtils.handleResult(AppState.downloadManager, item)) {
                owner.dialogStep = 2;
                owner.stateCode = -2;
                AppState.repaintNeeded = true;
                return;
            }
            try {
                // The record key is the text between "ID=" and "&packid" of the order URL plus
                // orderType as text. Any failure to build or save the record is ignored and does
                // not undo the download.
                record = new SongRecord(owner.orderInfo.url.substring(owner.orderInfo.url.indexOf("ID=") + 3, owner.orderInfo.url.indexOf("&packid")), new StringBuffer().append(owner.orderInfo.orderType).append("").toString(), owner.orderInfo.url, owner.orderInfo.songName, filePath);
                record.save(record);
            } catch (Exception ignored) {
            }
            owner.orderInfo = null;
            owner.messageBox = new ScrollText("- 提示 -", message, "确定", null, 26);
            owner.showingDialog = true;
            owner.dialogStep = 2;
            owner.stateCode = -2;
            AppState.repaintNeeded = true;
        } else {
            smsSender = new SmsSender();
            smsSender.prepare(owner.orderInfo.smsAddress, owner.orderInfo.smsContent);
            if (owner.orderInfo.contentMode == 1) {
                // stateCode stays -1 here; the content box's command listener takes over the
                // order.
                owner.showContentBox(smsSender);
                return;
            } else if (smsSender.send()) {
                try {
                    // For a paid order the record is saved as soon as the SMS is sent, before the
                    // download is queued.
                    record = new SongRecord(owner.orderInfo.url.substring(owner.orderInfo.url.indexOf("ID=") + 3, owner.orderInfo.url.indexOf("&packid")), new StringBuffer().append(owner.orderInfo.orderType).append("").toString(), owner.orderInfo.url, owner.orderInfo.songName, filePath);
                    record.save(record);
                } catch (Exception ignored) {
                }
                message = "订购成功，已添加到下载列表";
                // The path is rebuilt from the song name the same way handleKey built filePath.
                String fullPath = new StringBuffer().append(AppState.rootPath).append(AppState.musicDir).append(owner.orderInfo.songName).append(".mp3").toString();
                item = new DownloadItem(owner.orderInfo.url, fullPath, false);
                item.setMeta(owner.orderInfo.songName, owner.orderInfo.singerName, owner.orderInfo.price, owner.orderInfo.sizeBytes);
                if (!MediaUtils.handleResult(AppState.downloadManager, item)) {
                    owner.dialogStep = 2;
                    owner.stateCode = -2;
                    AppState.repaintNeeded = true;
                    return;
                }
            } else {
                // A failed send leaves no record and queues nothing.
                message = "订购失败!";
            }
            owner.orderInfo = null;
            owner.messageBox = new ScrollText("- 提示 -", message, "确定", null, 26);
            owner.showingDialog = true;
            owner.dialogStep = 2;
            owner.stateCode = -2;
            AppState.repaintNeeded = true;
        }
    }
}
