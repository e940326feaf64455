/*
 * Downloads lyrics for one song on a worker thread, saves them to a file and, when allowed, loads
 * them. run() closes any earlier fetcher, asks LyricsEngine.fetch for a LyricsResult, handles an
 * update offer in that reply, then acts on its code. Code 0 builds a lyrics URL and downloads it
 * under a 30-second FetchTimeoutTask, choosing between krc and lrc. State is shared through
 * AppState flags such as loading, done, confirmPending and statusMessage, and through
 * lyrics.timeoutTimer and the engine's fetcher. The current thread is compared with lyrics.worker
 * at several points, so a run stops once another thread has become the worker.
 */
package unnamed;

import java.util.Timer;

final class LyricsFetchTask implements Runnable {

    /**
     * Song whose path names the saved lyrics file, with only its extension swapped to krc or lrc.
     */
    private final MusicFile song;

    /**
     * 为 0 或 2 时优先请求 krc 歌词</br>
     * 为 2 时 krc 请求失败后改用 lrc 重试
     */
    private final int mode;

    /** 为 0 时需 AppState.searchLyrics 为真才下载；为 2 时只保存歌词文件而不加载 */
    private final int kind;

    /**
     * Track length, converted by MediaUtils.microsToSeconds into the timelength query parameter.
     */
    private final long duration;
    /**
     * Engine whose worker thread, timeout timer and fetcher this task uses and shares with
     * FetchTimeoutTask.
     */
    private final LyricsEngine lyrics;

    LyricsFetchTask(LyricsEngine lyrics, MusicFile song, int mode, int kind, long duration) {
        super();
        this.lyrics = lyrics;
        this.song = song;
        this.mode = mode;
        this.kind = kind;
        this.duration = duration;
    }

    public final void run() {
        // Closes a fetcher left over from an earlier request before this run starts its own.
        if (LyricsEngine.getFetcher(lyrics) != null)
            LyricsEngine.getFetcher(lyrics).close();
        boolean krc_flag;
        AppState.loading = true;
        AppState.retryCount = 0;
        Thread current = Thread.currentThread();
        // Only the thread currently stored in lyrics.worker may go on; any other thread running
        // this task returns at once.
        if (current != lyrics.worker)
            return;
        // Holds the monitor of the worker thread object for the whole fetch and save.
        synchronized (lyrics.worker) {
            if (AppState.hasMainScreen || AppState.retryCount == 0)
                MediaUtils.setPageIndex(0);
            // A null result skips all handling and goes straight to setting done.
            LyricsResult result = LyricsEngine.fetch(lyrics, song);
            if (result != null) {
                DdongUrls.setIdUser(result.getUserId());
                // An update URL is acted on only while no confirmation is pending, so a second
                // reply cannot push another dialog.
                if (result.getUrl() != null && !AppState.confirmPending) {
                    // Types 1 and 2 both store the URL and push table entry 17; only type 2 sets
                    // confirmFlag, which then ends this run without fetching lyrics. Other types
                    // push nothing.
                    if (result.getType() == 1) {
                        AppState.updateUrl = result.getUrl();
                        AppState.confirmPending = true;
                        AppState.windowStack.pushFromTable(17);
                    } else if (result.getType() == 2) {
                        AppState.confirmFlag = true;
                        AppState.updateUrl = result.getUrl();
                        AppState.confirmPending = true;
                        AppState.windowStack.pushFromTable(17);
                    }
                    // confirmFlag may already be true from an earlier run, in which case this run
                    // also stops here for type 1 or any other type.
                    if (AppState.confirmFlag) {
                        AppState.loading = false;
                        return;
                    }
                }
                if (AppState.hasMainScreen || AppState.retryCount == 0)
                    MediaUtils.setPageIndex(2);
                // getCode gives 0 when errcode is missing or not a number, so such a reply takes
                // the download path. Code 1 and unknown codes only show a message; code 100 does
                // nothing.
                switch (result.getCode()) {
                    case 0:
                        // Rechecks the worker once the fetch has returned.
                        if (current != lyrics.worker)
                            return;
                        if (result.getLyricsUrl() != null) {
                            // Example: mode 2 first asks with krc=1; if that download fails,
                            // krc_flag is cleared and the loop asks again without it; a second
                            // failure then reports messages[8].
                            krc_flag = (mode == 0 || mode == 2);
                            String path;
                            int validFormat;
                            while (true) {
                                // Checked on every pass, so turning off searchLyrics before a
                                // retry stops it with messages[9].
                                if (kind == 0 && !AppState.searchLyrics) {
                                    if (AppState.hasMainScreen)
                                        AppState.statusMessage = AppState.messages[9];
                                    else
                                        TextScroller.enqueue(AppState.messages[9]);
                                    AppState.loading = false;
                                    return;
                                }
                                if (current != lyrics.worker)
                                    return;
                                try {
                                    // If 30 s pass before this timer is cancelled,
                                    // FetchTimeoutTask closes the fetcher.
                                    FetchTimeoutTask task = new FetchTimeoutTask(this);
                                    lyrics.timeoutTimer = new Timer();
                                    lyrics.timeoutTimer.schedule(task, 30000L);
                                    String lyricsUrl = result.getLyricsUrl();
                                    int equalsSign = lyricsUrl.lastIndexOf(61);
                                    int dot = lyricsUrl.lastIndexOf(46);
                                    // When the last dot comes before the last '=' or is missing,
                                    // the value after '=' has no extension, so ext is empty and
                                    // the whole value is encoded.
                                    if (dot < equalsSign)
                                        dot = lyricsUrl.length();
                                    String input = lyricsUrl.substring(0, equalsSign + 1);
                                    String file = UrlEncoder.encode(lyricsUrl.substring(equalsSign + 1, dot), "gb2312");
                                    String ext = lyricsUrl.substring(dot);
                                    String extra = new StringBuffer()
                                            .append("&timelength=")
                                            .append(MediaUtils.microsToSeconds(duration))
                                            .toString();
                                    // Result: input + encoded file + ext + '&timelength=' +
                                    // seconds, with '&krc=1' appended while krc_flag is set.
                                    String finalUrl = new StringBuffer()
                                            .append(input)
                                            .append(file)
                                            .append(ext)
                                            .append(extra)
                                            .append(krc_flag ? "&krc=1" : "")
                                            .toString();
                                    // Downloads using the current APN index; success and data are
                                    // then read back from the same fetcher.
                                    LyricsEngine.getFetcher(lyrics).download(finalUrl, AppState.apnIndex);
                                    if (!LyricsEngine.getFetcher(lyrics).isSuccess()) {
                                        // On each failure path the timer is cancelled and set to
                                        // null, so a retry schedules a fresh one.
                                        if (mode == 2 && krc_flag) {
                                            lyrics.timeoutTimer.cancel();
                                            lyrics.timeoutTimer = null;
                                            krc_flag = false;
                                            continue;
                                        } else {
                                            lyrics.timeoutTimer.cancel();
                                            lyrics.timeoutTimer = null;
                                            if (AppState.hasMainScreen)
                                                AppState.statusMessage = AppState.messages[8];
                                            else
                                                TextScroller.enqueue(AppState.messages[8]);
                                            AppState.loading = false;
                                            return;
                                        }
                                    } else {
                                        // The saved type follows the data, not the request: data
                                        // that looks like UTF-8 is saved as krc, other data as
                                        // lrc.
                                        boolean isUtf8 = MediaUtils.isLikelyUtf8(LyricsEngine.getFetcher(lyrics).getData());
                                        validFormat = 1;
                                        // When this guess disagrees with the requested format,
                                        // validFormat 0 keeps the saved file from being loaded
                                        // afterwards.
                                        if (isUtf8 != krc_flag) {
                                            krc_flag = isUtf8;
                                            validFormat = 0;
                                        }
                                        String krc_path = MediaUtils.replaceExtension(song.getPath(), krc_flag ? "krc" : "lrc");
                                        String abs = MediaUtils.rebaseName(krc_path,
                                                new StringBuffer().append(AppState.rootPath).append("DDong/lyrics/").toString());
                                        // When rootPath + 'DDong/data/' exists, the file goes to
                                        // 'DDong/lyrics/' under the root and falls back to beside
                                        // the song if that write fails; otherwise it goes beside
                                        // the song directly.
                                        if (FileUtils.fileExists(new StringBuffer()
                                                .append(AppState.rootPath)
                                                .append("DDong/data/")
                                                .toString())) {
                                            String dest = abs;
                                            // With encodePaths false the destination goes through
                                            // MediaUtils.buildPath(…, true) first; path records
                                            // whichever destination was written.
                                            if (!AppState.encodePaths)
                                                dest = MediaUtils.buildPath(abs, true);
                                            // krc data is written as received; lrc data is made
                                            // into a String with the default charset and converted
                                            // by LyricsEngine.toBytes.
                                            if (FileUtils.writeFile(
                                                    dest,
                                                    krc_flag ? LyricsEngine.getFetcher(lyrics).getData()
                                                            : LyricsEngine.toBytes(new String(LyricsEngine.getFetcher(
                                                                    lyrics)
                                                                    .getData())))) {
                                                path = dest;
                                            } else {
                                                // path points at this fallback destination after the
                                                // write.
                                                dest = krc_path;
                                                if (!AppState.encodePaths)
                                                    dest = MediaUtils.buildPath(krc_path, true);
                                                FileUtils.writeFile(
                                                        dest,
                                                        krc_flag ? LyricsEngine.getFetcher(lyrics).getData()
                                                                : LyricsEngine.toBytes(new String(
                                                                        LyricsEngine.getFetcher(lyrics)
                                                                                .getData())));
                                                path = dest;
                                            }
                                        } else {
                                            String dest = krc_path;
                                            if (!AppState.encodePaths)
                                                dest = MediaUtils.buildPath(krc_path, true);
                                            FileUtils.writeFile(
                                                    dest,
                                                    krc_flag ? LyricsEngine.getFetcher(lyrics).getData()
                                                            : LyricsEngine.toBytes(new String(LyricsEngine.getFetcher(
                                                                    lyrics)
                                                                    .getData())));
                                            path = dest;
                                        }
                                        LyricsEngine.getFetcher(lyrics).clear();
                                    }
                                    // Leaves the retry loop after a save; failures leave through
                                    // continue or return instead.
                                    break;
                                } catch (NullPointerException ex) {
                                    // Exceptions end the run after stopping the timer and closing
                                    // the fetcher; AppState.loading and done are not touched here.
                                    if (lyrics.timeoutTimer != null) {
                                        lyrics.timeoutTimer.cancel();
                                        lyrics.timeoutTimer = null;
                                    }
                                    if (LyricsEngine.getFetcher(lyrics) != null)
                                        LyricsEngine.getFetcher(lyrics).close();
                                    return;
                                } catch (Exception ex) {
                                    if (lyrics.timeoutTimer != null) {
                                        lyrics.timeoutTimer.cancel();
                                        lyrics.timeoutTimer = null;
                                    }
                                    if (LyricsEngine.getFetcher(lyrics) != null)
                                        LyricsEngine.getFetcher(lyrics).close();
                                    return;
                                }
                            }
                            // kind 2 only saves the file; otherwise the saved path is loaded with
                            // ThemeResources.lyricsDefValues[2] and 20, unless the format guess
                            // disagreed.
                            if (kind != 2 && validFormat != 0)
                                lyrics.applyLyrics(
                                        path,
                                        ThemeResources.lyricsDefValues[2],
                                        20);
                        }
                        break;
                    case 1:
                        if (AppState.hasMainScreen)
                            AppState.statusMessage = AppState.messages[25];
                        else
                            TextScroller.enqueue(AppState.messages[25]);
                        break;
                    case 100:
                        break;
                    default:
                        if (AppState.hasMainScreen)
                            AppState.statusMessage = result.getMessage();
                        else
                            TextScroller.enqueue(result.getMessage());
                        break;
                }
            }
        }


        // Reached only by runs that leave the synchronized block normally, a null result included.
        AppState.done = true;
        AppState.loading = false;
    }

    /**
     * Lets FetchTimeoutTask reach this task's engine.
     */
    static LyricsEngine getLyrics(LyricsFetchTask task) {
        return task.lyrics;
    }

}
