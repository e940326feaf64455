package unnamed;

import java.util.Timer;

final class LyricsFetchTask implements Runnable {

    private final MusicFile song;

    /**
     * 为 0 或 2 时优先请求 krc 歌词</br>
     * 为 2 时 krc 请求失败后改用 lrc 重试
     */
    private final int mode;

    /** 为 0 时需 AppState.searchLyrics 为真才下载；为 2 时只保存歌词文件而不加载 */
    private final int kind;

    private final long duration;
    private final Theme fetcher;

    LyricsFetchTask(Theme fetcher, MusicFile song, int mode, int kind, long duration) {
        super();
        this.fetcher = fetcher;
        this.song = song;
        this.mode = mode;
        this.kind = kind;
        this.duration = duration;
    }

    public final void run() {
        if (Theme.getFetcher(fetcher) != null)
            Theme.getFetcher(fetcher).close();
        boolean krc_flag;
        AppState.loading = true;
        AppState.retryCount = 0;
        Thread current = Thread.currentThread();
        if (current != fetcher.worker)
            return;
        synchronized (fetcher.worker) {
            if (AppState.hasMainScreen || AppState.retryCount == 0)
                MediaUtils.setPageIndex(0);
            LyricsResult result = Theme.fetch(fetcher, song);
            if (result != null) {
                DdongUrls.setIdUser(result.getExtra());
                if (result.getUrl() != null && !AppState.confirmPending) {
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
                    if (AppState.confirmFlag) {
                        AppState.loading = false;
                        return;
                    }
                }
                if (AppState.hasMainScreen || AppState.retryCount == 0)
                    MediaUtils.setPageIndex(2);
                switch (result.getCode()) {
                    case 0:
                        if (current != fetcher.worker)
                            return;
                        if (result.getData() != null) {
                            krc_flag = (mode == 0 || mode == 2);
                            String path;
                            int validFormat;
                            while (true) {
                                if (kind == 0 && !AppState.searchLyrics) {
                                    if (AppState.hasMainScreen)
                                        AppState.statusMessage = AppState.messages[9];
                                    else
                                        TextScroller.enqueue(AppState.messages[9]);
                                    AppState.loading = false;
                                    return;
                                }
                                if (current != fetcher.worker)
                                    return;
                                try {
                                    FetchTimeoutTask task = new FetchTimeoutTask(this);
                                    fetcher.timeoutTimer = new Timer();
                                    fetcher.timeoutTimer.schedule(task, 30000L);
                                    String data = result.getData();
                                    int slash = data.lastIndexOf(61);
                                    int dot = data.lastIndexOf(46);
                                    if (dot < slash)
                                        dot = data.length();
                                    String input = data.substring(0, slash + 1);
                                    String file = UrlEncoder.encode(data.substring(slash + 1, dot), "gb2312");
                                    String ext = data.substring(dot);
                                    String extra = new StringBuffer()
                                            .append("&timelength=")
                                            .append(MediaUtils.microsToSeconds(duration))
                                            .toString();
                                    String finalUrl = new StringBuffer()
                                            .append(input)
                                            .append(file)
                                            .append(ext)
                                            .append(extra)
                                            .append(krc_flag ? "&krc=1" : "")
                                            .toString();
                                    Theme.getFetcher(fetcher).download(finalUrl, AppState.apnIndex);
                                    if (!Theme.getFetcher(fetcher).isSuccess()) {
                                        if (mode == 2 && krc_flag) {
                                            fetcher.timeoutTimer.cancel();
                                            fetcher.timeoutTimer = null;
                                            krc_flag = false;
                                            continue;
                                        } else {
                                            fetcher.timeoutTimer.cancel();
                                            fetcher.timeoutTimer = null;
                                            if (AppState.hasMainScreen)
                                                AppState.statusMessage = AppState.messages[8];
                                            else
                                                TextScroller.enqueue(AppState.messages[8]);
                                            AppState.loading = false;
                                            return;
                                        }
                                    } else {
                                        boolean isUtf8 = MediaUtils.isLikelyUtf8(Theme.getFetcher(fetcher).getData());
                                        validFormat = 1;
                                        if (isUtf8 != krc_flag) {
                                            krc_flag = isUtf8;
                                            validFormat = 0;
                                        }
                                        String krc_path = MediaUtils.replaceExtension(song.getPath(), krc_flag ? "krc" : "lrc");
                                        String abs = MediaUtils.rebaseName(krc_path,
                                                new StringBuffer().append(AppState.rootPath).append("DDong/lyrics/").toString());
                                        if (FileUtils.fileExists(new StringBuffer()
                                                .append(AppState.rootPath)
                                                .append("DDong/data/")
                                                .toString())) {
                                            String dest = abs;
                                            if (!AppState.encodePaths)
                                                dest = MediaUtils.buildPath(abs, true);
                                            if (FileUtils.writeFile(
                                                    dest,
                                                    krc_flag ? Theme.getFetcher(fetcher).getData()
                                                            : Theme.toBytes(new String(Theme.getFetcher(
                                                                    fetcher)
                                                                    .getData())))) {
                                                path = dest;
                                            } else {
                                                dest = krc_path;
                                                if (!AppState.encodePaths)
                                                    dest = MediaUtils.buildPath(krc_path, true);
                                                FileUtils.writeFile(
                                                        dest,
                                                        krc_flag ? Theme.getFetcher(fetcher).getData()
                                                                : Theme.toBytes(new String(
                                                                        Theme.getFetcher(fetcher)
                                                                                .getData())));
                                                path = dest;
                                            }
                                        } else {
                                            String dest = krc_path;
                                            if (!AppState.encodePaths)
                                                dest = MediaUtils.buildPath(krc_path, true);
                                            FileUtils.writeFile(
                                                    dest,
                                                    krc_flag ? Theme.getFetcher(fetcher).getData()
                                                            : Theme.toBytes(new String(Theme.getFetcher(
                                                                    fetcher)
                                                                    .getData())));
                                            path = dest;
                                        }
                                        Theme.getFetcher(fetcher).clear();
                                    }
                                    break;
                                } catch (NullPointerException ex) {
                                    if (fetcher.timeoutTimer != null) {
                                        fetcher.timeoutTimer.cancel();
                                        fetcher.timeoutTimer = null;
                                    }
                                    if (Theme.getFetcher(fetcher) != null)
                                        Theme.getFetcher(fetcher).close();
                                    return;
                                } catch (Exception ex) {
                                    if (fetcher.timeoutTimer != null) {
                                        fetcher.timeoutTimer.cancel();
                                        fetcher.timeoutTimer = null;
                                    }
                                    if (Theme.getFetcher(fetcher) != null)
                                        Theme.getFetcher(fetcher).close();
                                    return;
                                }
                            }
                            if (kind != 2 && validFormat != 0)
                                fetcher.applyLyrics(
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


        AppState.done = true;
        AppState.loading = false;
    }

    static Theme getFetcher(LyricsFetchTask task) {
        return task.fetcher;
    }

}
