/*
 * Pool job that runs one download through DownloadManager.runDownload on a fixed worker slot, then
 * moves a complete item to the finished list, notifies the listener and starts the next queued
 * row.
 */
package unnamed;

final class DownloadTask implements Runnable {
    private final DownloadItem item;
    private final int slot;
    private final int index;
    private final DownloadManager manager;

    DownloadTask(DownloadManager downloadManager, DownloadItem downloadItem, int slot, int index) {
        this.manager = downloadManager;
        this.item = downloadItem;
        this.slot = slot;
        this.index = index;
    }

    public final void run() {
        // Connection mode 2 is used when AppState.apnIndex is 0, otherwise 1.
        DownloadManager.runDownload(this.manager, this.item, DownloadManager.getWorkers(this.manager)[this.slot], AppState.apnIndex == 0 ? 2 : 1);
        DownloadManager.getWorkers(this.manager)[this.slot].status = 3;
        if (this.item.isComplete()) {
            DownloadManager.addFinished(this.manager, this.item);
            DownloadManager.getDownloads(this.manager).removeElementAt(this.index);
            if (DownloadManager.getListener(this.manager) != null) {
                DownloadManager.getListener(this.manager).onComplete(this.item);
            }
            if (DownloadManager.getDownloads(this.manager).size() > 0) {
                // The row that shifted into the removed index starts next: when index 2 completes
                // and two rows remain, row 2 % 2 = 0 starts.
                this.manager.startAt(this.index % DownloadManager.getDownloads(this.manager).size(), false);
            }
        } else if (!this.item.retryPending) {
            this.item.failed = true;
            if (DownloadManager.getDownloads(this.manager).size() > 0) {
                this.manager.startAt((this.index + 1) % DownloadManager.getDownloads(this.manager).size(), false);
            }
        }
    }
}
