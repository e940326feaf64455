/*
 * Keeps a bounded queue of pending downloads and a bounded list of finished ones, saves both to a
 * record store, and draws them as two collapsible sections with a movable selection. startAt picks
 * an idle worker slot out of three and submits a DownloadTask to a three-thread pool. The task
 * calls back into runDownload to stream bytes into a file, then uses the static accessors to move
 * a completed item to the finished list and start the next one. pauseWorker, stopWorker,
 * setWorkerRunning and retryCurrent only flip flags on the active worker, and runDownload polls
 * those flags between chunks. Selection state (mode, selected, inDownloads) is shared by the
 * navigation methods, paint and the commands that act on the selected row.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DownloadManager {
    /**
     * Items still queued or in progress, capped at capacity by addItem; their order sets the
     * on-screen order and the indices used by startAt and DownloadTask.
     */
    private Vector downloads;
    /**
     * Finished items; addFinished drops the oldest once capacity is reached.
     */
    private Vector finished;
    /**
     * Three worker slots; startAt searches them from the last one down for an idle worker.
     */
    private DownloadWorker[] workers;
    private ThreadPool executor;
    /**
     * Slot of the worker driving the current item, or -1 when none was free or nothing has
     * started; most control methods do nothing while it is out of range.
     */
    private int activeSlot;
    /**
     * Item most recently handed to a worker; startAt compares against it to resume that item
     * instead of submitting a second task for it.
     */
    private DownloadItem lastItem;
    /**
     * Row index within the section chosen by mode, or -1 while a section header is selected.
     */
    private int selected;
    /**
     * Index in downloads of the item being run; removeAt keeps it pointing at the same item when
     * earlier rows are removed.
     */
    private int activeIndex;
    /**
     * Upper bound for both lists, also used to size the record store.
     */
    private int capacity;
    private RecordStoreWrapper store;
    private DownloadListener listener;
    /**
     * Vertical offset applied to all drawing, zero or negative; paint adjusts it to keep the
     * selected element visible.
     */
    private int scrollY;
    /**
     * Y of the selected header or row without scrollY, recorded during paint.
     */
    private int lastY;
    private boolean inDownloads;
    /**
     * Open state of the downloads section (0) and the finished section (1); a closed section draws
     * only its header and navigation skips its rows.
     */
    private boolean[] sectionOpen;
    /**
     * Selection mode: 0 downloads header, 1 a downloads row, 2 finished header, 3 a finished row.
     */
    private int mode;
    /**
     * True after moveUp and false after moveDown, telling paint which edge of the view to keep the
     * selection against.
     */
    private boolean scrolling;
    /**
     * Horizontal offset of the selected title's marquee, decremented on each paint.
     */
    private int scrollTick;
    private Image[] arrows;

    /**
     * Creates three idle workers and a three-thread pool; without a store name there is no record
     * store, so saveState and loadState do nothing. Starts with the downloads header selected and
     * both sections open.
     */
    public DownloadManager(int id, int capacity, String storeName) {
        this.sectionOpen = new boolean[2];
        this.downloads = new Vector();
        this.finished = new Vector();
        this.workers = new DownloadWorker[3];
        int slotIndex = 0;
        while (slotIndex < 3) {
            this.workers[slotIndex] = new DownloadWorker();
            ++slotIndex;
        }
        this.executor = new ThreadPool(3);
        this.capacity = capacity;
        if (storeName != null) {
            this.store = new RecordStoreWrapper(storeName);
        }
        this.arrows = new Image[2];
        this.arrows[0] = Drawing.loadImage("/imgs/upPointer");
        this.arrows[1] = Drawing.loadImage("/imgs/downPointer");
        this.activeSlot = -1;
        this.inDownloads = true;
        this.mode = 0;
        this.sectionOpen = new boolean[]{true, true};
    }

    public final int getCount() {
        return this.downloads.size();
    }

    /**
     * Record 1 holds the count of unfinished persistent downloads and the following records hold
     * those items; then one record holds the finished count, followed by one record per finished
     * item. For capacity 10 the store is grown to 22 records, room for two counts plus ten items
     * in each list. Complete or non-persistent downloads are left out, so they are not restored.
     */
    public final void saveState() {
        if (this.store != null && this.store.ensureSize((this.capacity << 1) + 2)) {
            int count;
            int record = 1;
            count = 0;
            // This first pass only counts, because the count record must be written before the
            // items.
            int countIndex = this.downloads.size() - 1;
            while (countIndex >= 0) {
                DownloadItem counted = (DownloadItem)this.downloads.elementAt(countIndex);
                if (!counted.isComplete() && counted.persistent) {
                    ++count;
                }
                --countIndex;
            }
            // record now points at 2, the first item record.
            record = record + 1;
            this.store.putInt(1, count);
            int saveIndex = 0;
            while (saveIndex < this.downloads.size()) {
                DownloadItem downloadItem;
                downloadItem = (DownloadItem)this.downloads.elementAt(saveIndex);
                if (!downloadItem.isComplete() && downloadItem.persistent) {
                    this.store.putBytes(record++, downloadItem.toBytes());
                }
                ++saveIndex;
            }
            int finishedCount = this.finished.size();
            this.store.putInt(record++, finishedCount);
            int finishedIndex = 0;
            while (finishedIndex < finishedCount) {
                DownloadItem downloadItem = (DownloadItem)this.finished.elementAt(finishedIndex);
                this.store.putBytes(record++, downloadItem.toBytes());
                ++finishedIndex;
            }
        }
    }

    /**
     * Reads back the layout written by saveState; a store with at most one record holds nothing
     * saved, so both lists start empty. Downloads go through addItem, so the capacity and
     * duplicate checks still apply. An item that fromBytes rejects is skipped, but its record is
     * still consumed. Any exception is printed and leaves whatever lists were built so far.
     */
    public final void loadState() {
        if (this.store != null) {
            try {
                if (this.store.ensureSize((this.capacity << 1) + 2)) {
                    int numRecords;
                    if ((numRecords = this.store.store.getNumRecords()) <= 1) {
                        this.downloads = new Vector();
                        this.finished = new Vector();
                        return;
                    }
                    int downloadCount;
                    int record = 1;
                    record = record + 1;
                    downloadCount = this.store.getInt(1);
                    this.downloads = new Vector(downloadCount);
                    int index = 0;
                    while (index < downloadCount) {
                        DownloadItem loaded;
                        if ((loaded = DownloadItem.fromBytes(this.store.getBytes(record++))) != null) {
                            this.addItem(loaded);
                        }
                        ++index;
                    }
                    int finishedCount;
                    finishedCount = this.store.getInt(record++);
                    this.finished = new Vector(finishedCount);
                    int finishedIndex = 0;
                    while (finishedIndex < finishedCount) {
                        DownloadItem loadedFinished;
                        if ((loadedFinished = DownloadItem.fromBytes(this.store.getBytes(record++))) != null) {
                            this.finished.addElement(loadedFinished);
                        }
                        ++finishedIndex;
                    }
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when the queue is at capacity, -2 when an equal item (by Vector.contains, which
     * uses equals) is already queued, and 1 after appending.
     */
    public final int addItem(DownloadItem downloadItem) {
        if (this.isFull()) {
            return -1;
        }
        if (this.downloads.contains(downloadItem)) {
            return -2;
        }
        this.downloads.addElement(downloadItem);
        return 1;
    }

    public final boolean isFull() {
        if (this.downloads.size() >= this.capacity) {
            return true;
        }
        return false;
    }

    /**
     * Removing the running item stops its worker and clears activeIndex; removing an earlier row
     * shifts activeIndex down so it still names the same item. The selection wraps: with three
     * rows and row 2 selected, one removal leaves two rows and selected becomes 2 % 2 = 0. An
     * emptied list moves the selection to the downloads header.
     */
    public final void removeAt(int index) {
        if (index < 0 || index >= this.downloads.size()) {
            return;
        }
        if (index == this.activeIndex) {
            this.activeIndex = -1;
            this.stopWorker();
        }
        if (index < this.activeIndex) {
            --this.activeIndex;
        }
        this.downloads.removeElementAt(index);
        if (this.downloads.size() > 0) {
            this.selected %= this.downloads.size();
            return;
        }
        this.selected = -1;
        this.mode = 0;
    }

    /**
     * Removes rows one at a time through removeAt, so the running item's worker is stopped.
     */
    public final void clearAll() {
        while (this.downloads.size() > 0) {
            this.removeAt(0);
        }
        this.activeIndex = 0;
        this.selected = 0;
    }

    /**
     * Makes the item at index the active one. A complete or failed item only stops the current
     * worker. The item last started is resumed, if it had not failed, by marking its worker
     * running. Any other item gets a new DownloadTask on an idle worker. The previous item is
     * stopped and flagged retryPending first, so its ending task neither marks it failed nor
     * starts another row. If no worker is idle, activeSlot becomes -1 and nothing runs.
     */
    public final void startAt(int index, boolean resetFailure) {
        DownloadItem downloadItem;
        boolean wasFailed;
        if (index < 0 || index >= this.downloads.size()) {
            return;
        }
        this.activeIndex = index;
        // The failure flag is read before resetFailure clears it, so a failed item is restarted
        // with a new task rather than treated as a resume.
        wasFailed = (downloadItem = (DownloadItem)this.downloads.elementAt(index)).failed;
        if (resetFailure) {
            downloadItem.failed = false;
        }
        if (downloadItem.isComplete() || downloadItem.failed) {
            this.stopWorker();
            return;
        }
        if (downloadItem == this.lastItem && !wasFailed) {
            if (this.activeSlot >= 0 && this.activeSlot < this.workers.length) {
                this.setWorkerRunning();
            }
            return;
        }
        this.stopWorker();
        if (this.lastItem != null) {
            this.lastItem.retryPending = true;
        }
        this.lastItem = downloadItem;
        // Search from the highest slot down for an idle worker.
        int slot = -1;
        slot = this.workers.length - 1;
        while (slot >= 0) {
            if (this.workers[slot].isIdle()) {
                break;
            }
            --slot;
        }
        this.activeSlot = slot;
        if (this.activeSlot == -1) {
            return;
        }
        this.setWorkerRunning();
        // Flags are cleared so runDownload does not at once see a leftover pause or cancel.
        this.workers[this.activeSlot].cancelled = false;
        this.workers[this.activeSlot].paused = false;
        this.executor.execute(new DownloadTask(this, downloadItem, this.activeSlot, index));
    }

    /**
     * Pause and cancel flags are cleared only when the worker is not in transferState 1; status 1
     * is what paint, isActive and isIdle read as running.
     */
    private synchronized void setWorkerRunning() {
        if (this.activeSlot < 0 || this.activeSlot >= this.workers.length) {
            return;
        }
        if (this.workers[this.activeSlot].transferState != 1) {
            this.workers[this.activeSlot].cancelled = false;
            this.workers[this.activeSlot].paused = false;
        }
        this.workers[this.activeSlot].status = 1;
    }

    /**
     * runDownload sleeps in 50 ms steps while paused is set; a worker already cancelled is not
     * paused, so it can still exit. Status 2 is set either way and drives the row icon.
     */
    public final synchronized void pauseWorker() {
        if (this.activeSlot < 0 || this.activeSlot >= this.workers.length) {
            return;
        }
        if (!this.workers[this.activeSlot].cancelled) {
            this.workers[this.activeSlot].restartRequested = false;
            this.workers[this.activeSlot].paused = true;
        }
        this.workers[this.activeSlot].status = 2;
    }

    /**
     * Sets cancelled, which runDownload checks before connecting and between chunks, then closes
     * its streams and returns; restart and pause are cleared so neither can hold off the cancel.
     */
    private synchronized void stopWorker() {
        if (this.activeSlot < 0 || this.activeSlot >= this.workers.length) {
            return;
        }
        this.workers[this.activeSlot].restartRequested = false;
        this.workers[this.activeSlot].paused = false;
        this.workers[this.activeSlot].cancelled = true;
        this.workers[this.activeSlot].status = 3;
    }

    /**
     * When the selected row is the active item, sets a restart request so runDownload closes its
     * streams, resets received to 0 and reconnects. If that item had failed, its task has already
     * ended and cannot see the flag, so startAt starts it again.
     */
    public final synchronized void retryCurrent() {
        if (this.activeSlot >= 0 && this.activeSlot < this.workers.length) {
            if (this.lastItem == null || this.activeIndex != this.selected) {
                this.startAt(this.selected, true);
                return;
            }
            this.workers[this.activeSlot].paused = false;
            this.workers[this.activeSlot].cancelled = false;
            this.workers[this.activeSlot].restartRequested = true;
            this.workers[this.activeSlot].status = 3;
            if (!this.lastItem.failed) {
                return;
            }
            this.startAt(this.selected, true);
            return;
        }
        ((DownloadItem)this.downloads.elementAt(this.selected)).received = 0L;
        // With no active worker slot, the selected item is reset to byte 0 and started fresh.
        this.startSelected();
    }

    /**
     * Opens the target file for writing at the item's received offset. An existing file is
     * truncated when received is 0; otherwise received is replaced by the file's actual size, so
     * writing resumes right after the bytes already stored. A missing file is created and received
     * reset to 0. Returns null when the item has no path or any IOException occurs.
     */
    private static OutputStream openOutput(DownloadItem downloadItem) {
        if (downloadItem.path == null) {
            return null;
        }
        try {
            FileConnection fileConnection;
            if ((fileConnection = (FileConnection)Connector.open("file:///" + downloadItem.path, Connector.READ_WRITE)).exists()) {
                if (downloadItem.received == 0L) {
                    fileConnection.truncate(0L);
                } else {
                    downloadItem.received = fileConnection.fileSize();
                }
            } else {
                fileConnection.create();
                downloadItem.received = 0L;
            }
            OutputStream outputStream = fileConnection.openOutputStream(downloadItem.received);
            fileConnection.close();
            return outputStream;
        }
        catch (IOException iOException) {
            return null;
        }
    }

    /**
     * Moves the selection upward through headers and rows. From the first downloads row it goes to
     * the downloads header, and from the first finished row to the finished header. From the
     * finished header it goes to the last downloads row, or to the downloads header when that
     * section is closed or empty. Sets scrolling so paint keeps the selection at the top edge, and
     * restarts the title marquee.
     */
    public final void moveUp() {
        if (this.inDownloads) {
            if (this.mode == 1) {
                --this.selected;
                if (this.selected < 0) {
                    this.selected = -1;
                    this.mode = 0;
                }
            }
        } else if (this.mode == 2) {
            if (this.sectionOpen[0] && this.downloads.size() > 0) {
                this.selected = this.downloads.size() - 1;
                this.mode = 1;
                this.inDownloads = true;
            } else {
                this.selected = -1;
                this.mode = 0;
                this.inDownloads = true;
            }
        } else {
            --this.selected;
            if (this.selected < 0) {
                this.selected = -1;
                this.mode = 2;
            }
        }
        this.scrolling = true;
        this.scrollTick = 0;
    }

    /**
     * Downward counterpart of moveUp: the downloads header enters the first row, and passing the
     * last downloads row selects the finished header. The finished header enters the first
     * finished row when that section is open and non-empty, and the last finished row stays
     * selected.
     */
    public final void moveDown() {
        if (this.inDownloads) {
            if (this.mode == 0) {
                if (this.sectionOpen[0] && this.downloads.size() > 0) {
                    this.mode = 1;
                    this.selected = 0;
                } else {
                    this.selected = -1;
                    this.inDownloads = false;
                    this.mode = 2;
                }
            } else {
                ++this.selected;
                if (this.selected >= this.downloads.size()) {
                    this.selected = -1;
                    this.inDownloads = false;
                    this.mode = 2;
                }
            }
        } else if (this.mode == 2) {
            if (this.sectionOpen[1] && this.finished.size() > 0) {
                this.mode = 3;
                this.selected = 0;
            } else {
                // The finished header stays selected, with selected at -1, when it has no visible
                // rows.
                this.selected = -1;
            }
        } else {
            ++this.selected;
            if (this.selected >= this.finished.size()) {
                this.selected = this.finished.size() - 1;
            }
        }
        this.scrolling = false;
        this.scrollTick = 0;
    }

    /**
     * Starts the given row only when the queue is non-empty, clearing any failure flag.
     */
    public final void startItem(int index) {
        if (this.downloads != null && this.downloads.size() > 0) {
            this.startAt(index, true);
        }
    }

    public final void startSelected() {
        this.startAt(this.selected, true);
    }

    /**
     * Draws both sections top to bottom, offset by scrollY: each header is 30 px tall, each row 45
     * px plus a 2 px gap, and 10 px separate the sections. An open downloads section with three
     * rows thus gets a 30 + 3 * 47 = 171 px panel. Records lastY for the selected element, then
     * adjusts scrollY so that element stays inside the clip area.
     */
    public final void paint(Graphics graphics, int x, int top, int width, int height) {
        int innerWidth = width - 10;
        int y = top + this.scrollY;
        graphics.setFont(ThemeResources.fontTable[26]);
        graphics.setClip(0, top, width, height);
        int panelHeight = this.sectionOpen[0] ? 30 + 47 * this.downloads.size() : 30;
        Drawing.drawNinePatch(ThemeResources.panelBgOnImage, 5, 5, 5, 5, 0, y, width, panelHeight, graphics);
        graphics.setClip(0, top, width, height);
        if (this.mode == 0) {
            graphics.drawImage(ThemeResources.selectorImage, 5 + innerWidth / 2, y + 5, 17);
            graphics.setColor(16776960);
            // lastY is stored without scrollY so the scroll correction at the end compares layout
            // positions.
            this.lastY = y - this.scrollY;
        } else {
            graphics.drawImage(ThemeResources.titleBg, 5 + innerWidth / 2, y + 5, 17);
            graphics.setColor(16777215);
        }
        if (this.sectionOpen[0]) {
            graphics.drawImage(this.arrows[0], innerWidth + 5 - 30, y + 10, 20);
        } else {
            graphics.drawImage(this.arrows[1], innerWidth + 5 - 30, y + 10, 20);
        }
        graphics.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430", 5 + innerWidth / 2, y + 5, 17);
        y += 30;
        if (this.sectionOpen[0]) {
            int index = 0;
            while (index < this.downloads.size()) {
                DownloadItem downloadItem;
                downloadItem = (DownloadItem)this.downloads.elementAt(index);
                graphics.setColor(26265);
                // Progress bar width scales with received/size: with innerWidth 230 and 512 of
                // 1024 KB received it is 115 px. Math.max keeps a size of 0 from dividing by zero.
                graphics.fillRect(5, y, (int)(innerWidth * downloadItem.received / Math.max(1L, downloadItem.size)), 45);
                graphics.setColor(16777215);
                // Titles are clipped short of the right 60 px, which hold the percentage and the
                // status icon.
                graphics.clipRect(5, y, innerWidth - 60, 45);
                if (index == this.selected && this.inDownloads && this.mode == 1) {
                    int textWidth;
                    // Marquee: a selected title wider than its space moves one pixel left per
                    // paint; once its end would fall inside the space, the offset returns to 0 and
                    // the scroll starts over.
                    if ((textWidth = ThemeResources.fontTable[26].stringWidth(downloadItem.title)) + 5 > innerWidth - 60 && (this.scrollTick = this.scrollTick - 1) + (textWidth + 5) < innerWidth - 60) {
                        this.scrollTick = 0;
                    }
                    graphics.drawString(downloadItem.title, 5 + this.scrollTick, y, 20);
                } else {
                    graphics.drawString(downloadItem.title, 5, y, 20);
                }
                graphics.setClip(0, top, width, height);
                graphics.setColor(16777215);
                Image image = null;
                // Failed rows show the failure icon, and the active row shows its worker's status
                // (1 running, 2 or 3 paused); every other row shows the paused icon.
                if (downloadItem.failed) {
                    image = ThemeResources.downloadFailedIcon;
                } else if (this.activeIndex == index && this.activeSlot >= 0) {
                    switch (this.workers[this.activeSlot].status) {
                        case 1: {
                            image = ThemeResources.startDownloadIcon;
                            break;
                        }
                        case 2: 
                        case 3: {
                            image = ThemeResources.pauseDownloadIcon;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } else {
                    image = ThemeResources.pauseDownloadIcon;
                }
                graphics.drawImage(image, innerWidth + 5 - 30, y + 30, 20);
                // Percentage uses integer arithmetic, and the sizes below are whole kilobytes
                // rounded down.
                graphics.drawString(downloadItem.received * 100L / Math.max(1L, downloadItem.size) + "% ", innerWidth + 5 - 50, y, 20);
                graphics.drawString(downloadItem.received / 1024L + "k/" + downloadItem.size / 1024L + "k", 10, y + 20, 20);
                if (index == this.selected && this.inDownloads && this.mode == 1) {
                    graphics.setColor(13421772);
                    this.lastY = y - this.scrollY;
                } else {
                    graphics.setColor(0);
                }
                graphics.drawRect(4, y - 1, innerWidth, 45);
                y += 47;
                ++index;
            }
        }
        y += 10;
        panelHeight = this.sectionOpen[1] ? 30 + 47 * this.finished.size() : 30;
        Drawing.drawNinePatch(ThemeResources.panelBgOnImage, 4, 4, 4, 4, 0, y, width, panelHeight, graphics);
        graphics.setClip(0, top, width, height);
        if (this.mode == 2) {
            graphics.drawImage(ThemeResources.selectorImage, 5 + innerWidth / 2, y + 5, 17);
            graphics.setColor(16776960);
            this.lastY = y - this.scrollY;
        } else {
            graphics.drawImage(ThemeResources.titleBg, 5 + innerWidth / 2, y + 5, 17);
            graphics.setColor(16777215);
        }
        if (this.sectionOpen[1]) {
            graphics.drawImage(this.arrows[0], innerWidth + 5 - 30, y + 10, 20);
        } else {
            graphics.drawImage(this.arrows[1], innerWidth + 5 - 30, y + 10, 20);
        }
        graphics.drawString("\u0417\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u043e", 5 + innerWidth / 2, y + 5, 17);
        y += 30;
        if (this.sectionOpen[1]) {
            int finishedIndex = 0;
            while (finishedIndex < this.finished.size()) {
                DownloadItem downloadItem;
                downloadItem = (DownloadItem)this.finished.elementAt(finishedIndex);
                graphics.setColor(16777215);
                graphics.clipRect(5, y, innerWidth, 45);
                if (finishedIndex == this.selected && !this.inDownloads && this.mode == 3) {
                    int finishedTextWidth;
                    // Same marquee as the downloads rows, but finished rows carry no percentage or
                    // icon, so the title is measured against nearly the full row width.
                    if ((finishedTextWidth = ThemeResources.fontTable[26].stringWidth(downloadItem.title)) + 5 > innerWidth - 10 && (this.scrollTick = this.scrollTick - 1) + (finishedTextWidth + 5) < innerWidth - 5) {
                        this.scrollTick = 0;
                    }
                    graphics.drawString(downloadItem.title, 5 + this.scrollTick, y, 20);
                } else {
                    graphics.drawString(downloadItem.title, 5, y, 20);
                }
                graphics.setClip(0, top, width, height);
                if (finishedIndex == this.selected && !this.inDownloads && this.mode == 3) {
                    graphics.setColor(13421772);
                    this.lastY = y - this.scrollY;
                } else {
                    graphics.setColor(0);
                }
                graphics.drawRect(4, y - 1, innerWidth, 45);
                y += 47;
                ++finishedIndex;
            }
        }
        // After moving down, if the selected element's bottom is below the view, scroll so it sits
        // at the bottom: with top 20, height 300 and lastY 400, scrollY becomes 320 - 445 = -125.
        if (!this.scrolling && this.lastY + 45 > top + height) {
            this.scrollY = top + height - (this.lastY + 45);
        }
        // After moving up, if the selected element's top is above the visible area, scroll so it
        // sits at the top.
        if (this.scrolling && this.lastY <= top - this.scrollY) {
            this.scrollY = top - this.lastY;
        }
    }

    public final int getSize() {
        return this.downloads.size();
    }

    public final int getSelected() {
        return this.selected;
    }

    public final void setListener(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    /**
     * True only when the selected row is the active item and its worker status is 1 (running).
     */
    public final boolean isActive() {
        if (this.selected == this.activeIndex && this.activeSlot != -1 && this.workers[this.activeSlot].status == 1) {
            return true;
        }
        return false;
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Deletes the item's file as well as its entry; when the list empties, the selection falls
     * back to the finished header.
     */
    public final void removeFinished(int index) {
        if (index < 0 || index >= this.finished.size()) {
            return;
        }
        DownloadItem downloadItem = (DownloadItem)this.finished.elementAt(index);
        FileUtils.deleteFile(downloadItem.path);
        this.finished.removeElementAt(index);
        if (this.finished.size() <= 0) {
            this.mode = 2;
            this.selected = -1;
        }
    }

    public final void toggleDownloads() {
        this.sectionOpen[0] = !this.sectionOpen[0];
    }

    public final void toggleFinished() {
        this.sectionOpen[1] = !this.sectionOpen[1];
    }

    /**
     * True when no worker slot is in use or the active worker's status is anything but 1.
     */
    public final boolean isIdle() {
        if (this.activeSlot < 0) {
            return true;
        }
        if (this.workers[this.activeSlot].status != 1) {
            return true;
        }
        return false;
    }

    /**
     * These static accessors let DownloadTask reach the manager's private state.
     */
    static DownloadWorker[] getWorkers(DownloadManager downloadManager) {
        return downloadManager.workers;
    }

    /**
     * Runs on a pool thread for one item. Each pass connects with a Range header asking for bytes
     * from received onward (persistent items only) and waits while paused. It then copies the
     * response to the file in chunks of up to 4096 bytes, checking the pause, cancel and restart
     * flags before every chunk. A cancel closes everything and returns, and a restart request
     * resets received to 0 and reconnects. Otherwise the method returns after end of stream, an
     * IOException or the expected length; DownloadTask then judges completion with isComplete.
     */
    static void runDownload(DownloadManager downloadManager, DownloadItem downloadItem, DownloadWorker worker, int connectionMode) {
        // Cleared here so this run counts as superseded only if startAt flags it again.
        downloadItem.retryPending = false;
        while (true) {
            worker.transferState = 1;
            downloadItem.failed = false;
            KeyValuePair[] headers = new KeyValuePair[]{new KeyValuePair("Range", "bytes=" + downloadItem.received + "-")};
            worker.open(downloadItem.url, connectionMode, downloadItem.persistent ? headers : null);
            synchronized (worker) {
                // Pause is polled every 50 ms rather than waited on.
                while (worker.paused) {
                    worker.transferState = 2;
                    try {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                if (worker.cancelled) {
                    worker.cancelled = false;
                    worker.transferState = 3;
                    worker.close();
                    return;
                }
                if (worker.restartRequested) {
                    // restart from the beginning
                    worker.restartRequested = false;
                    worker.close();
                    worker.status = 1;
                    downloadItem.received = 0L;
                    continue;
                }
                worker.transferState = 1;
            }
            InputStream inputStream;
            // No stream means the connection failed; the item is left incomplete.
            if ((inputStream = worker.openStream()) == null) {
                return;
            }
            // Total size is the remaining length reported for this response plus what is already
            // stored: resuming at 300000 bytes with 700000 remaining gives 1000000.
            long length = worker.getLength() + downloadItem.received;
            downloadItem.size = length;
            OutputStream outputStream = DownloadManager.openOutput(downloadItem);
            if (outputStream == null) {
                try {
                    inputStream.close();
                }
                catch (IOException iOException) {
                    // ignored, the file cannot be written anyway
                }
                worker.close();
                return;
            }
            byte[] buffer = new byte[4096];
            while (downloadItem.received < length) {
                synchronized (worker) {
                    while (worker.paused) {
                        worker.transferState = 2;
                        try {
                            Thread.sleep(50);
                            continue;
                        }
                        catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                            continue;
                        }
                    }
                    if (worker.cancelled) {
                        worker.cancelled = false;
                        worker.transferState = 3;
                        try {
                            inputStream.close();
                        }
                        catch (IOException iOException) {
                            // ignored, the download is cancelled anyway
                        }
                        worker.close();
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            }
                            catch (IOException iOException) {
                                iOException.printStackTrace();
                            }
                        }
                        return;
                    }
                    if (worker.restartRequested) break;
                    worker.transferState = 1;
                }
                // Never read past the expected total, so received stops exactly at length.
                int chunk = (int)Math.min(4096, length - downloadItem.received);
                try {
                    int read = inputStream.read(buffer, 0, chunk);
                    // End of stream before length leaves the item incomplete.
                    if (read < 0) {
                        break;
                    }
                    downloadItem.received += read;
                    if (outputStream != null) {
                        outputStream.write(buffer, 0, read);
                    }
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                    break;
                }
            }
            try {
                inputStream.close();
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
            worker.close();
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
            // Only a restart request raised during the copy loops back for another full pass from
            // byte 0.
            if (!worker.restartRequested) {
                break;
            }
            worker.restartRequested = false;
            worker.status = 1;
            downloadItem.received = 0L;
        }
    }

    /**
     * At capacity the oldest finished item is dropped first: with capacity 10 and ten entries,
     * index 0 is removed before appending.
     */
    static void addFinished(DownloadManager downloadManager, DownloadItem downloadItem) {
        if (downloadManager.finished.size() >= downloadManager.capacity) {
            downloadManager.finished.removeElementAt(0);
        }
        downloadManager.finished.addElement(downloadItem);
    }

    static Vector getDownloads(DownloadManager downloadManager) {
        return downloadManager.downloads;
    }

    static DownloadListener getListener(DownloadManager downloadManager) {
        return downloadManager.listener;
    }

    /**
     * Pushes a text window showing the selected download's title, kilobyte progress and file path;
     * selected must be a valid downloads index.
     */
    public final void showSongInfo() {
        DownloadItem downloadItem = (DownloadItem)this.downloads.elementAt(this.selected);
        AppState.windowStack.push(new ScrollText("\u0418\u043d\u0444\u043e", downloadItem.title + "\n" + downloadItem.received / 1024L + "k/" + downloadItem.size / 1024L + "k\n" + downloadItem.path, "\u041e\u043a", null, 26));
    }
}
