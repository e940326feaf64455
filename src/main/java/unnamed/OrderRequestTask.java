/*
 * Runs the ringtone lookup that RingtoneOrder.startFetch starts, on a worker thread. It downloads
 * the search URL and parses the reply into owner.orderInfo. A ringtone found in the local
 * SongRecord store is queued again; otherwise the result goes to RingtoneOrder.handleOrderResult
 * to build the confirm dialog. Progress reaches the UI thread only through owner.loadState (-2
 * done, -3 failed) and the global repaint flag.
 */
package unnamed;

import java.io.ByteArrayInputStream;

final class OrderRequestTask implements Runnable {
    private final String url;
    private final RingtoneOrder owner;

    OrderRequestTask(RingtoneOrder owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        ByteArrayInputStream stream;
        SongRecord match;
        DownloadItem item;

        // Snapshot of the owner's worker. cancelRequest nulls that field and startFetch replaces
        // it, so a mismatch after the blocking download means this request was abandoned and its
        // result is dropped.
        Thread thread = owner.worker;
        try {
            if (owner.worker != thread) {
                return;
            }
            owner.httpClient.download(url, AppState.apnIndex);
            // The download has returned, so the 30-second timeout task must no longer close the
            // client.
            owner.timeoutTimer.cancel();
            if (owner.worker != thread) {
                return;
            }
            if (owner.httpClient.isSuccess()) {
                stream = new ByteArrayInputStream(owner.httpClient.getData());
                owner.httpClient.clear();
                owner.loader.parse(stream);
                owner.orderInfo = owner.loader.getOrderInfo();
                stream.close();
                if (owner.orderInfo == null) {
                    owner.loadState = -3;
                    return;
                }
                try {
                    // a ringtone already ordered earlier is queued again without charging
                    SongRecord database = new SongRecord();
                    // The lookup key is the text between "ID=" and "&pack" in the order URL, e.g.
                    // "...ID=123&pack..." gives "123", paired with orderType as text. Any
                    // exception here falls through to the normal order dialog.
                    if (database.loadMatching(owner.orderInfo.url.substring(owner.orderInfo.url.indexOf("ID=") + 3, owner.orderInfo.url.indexOf("&pack")), new StringBuffer().append(owner.orderInfo.orderType).append("").toString())) {
                        owner.loadState = -2;
                        AppState.repaintNeeded = true;
                        match = database.match;
                        item = new DownloadItem(match.address, match.path, true);
                        if (MediaUtils.handleResult(AppState.downloadManager, item)) {
                            owner.orderInfo = null;
                            AppState.windowStack.push(new ScrollText("提示", new StringBuffer().append("「").append(match.songName).append("」已被添加到下载列表(一天内多次下载同一铃声将不会重复扣费,本次下载免费)").toString(), "确定", null, 26));
                        }
                        owner.cancelRequest();
                        return;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                RingtoneOrder.handleOrderResult(owner, owner.orderInfo);
                owner.loadState = -2;
                AppState.repaintNeeded = true;
            } else {
                // A failed HTTP result ends quietly, with no dialog and no failure notice.
                owner.busy = false;
                owner.loadState = -2;
                AppState.repaintNeeded = true;
            }
        } catch (Exception exception2) {
            exception2.printStackTrace();
            if (owner.timeoutTimer != null) {
                owner.timeoutTimer.cancel();
            }
            owner.loadState = -3;
            AppState.repaintNeeded = true;
        }
    }
}
