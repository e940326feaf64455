/*
 * Runs one singer-image lookup on a background thread. It asks the server about the track through
 * the loader, handles any update notice, and records the matched singer and title. It then either
 * shows a cached image from the singerres folder or downloads, decodes, shows and caches one. The
 * loader holds all working state: connection, decoder, current image and active thread. The task
 * compares its own thread with the loader's loadThread at several points, so a newer request wins
 * and the older task returns quietly. Results reach the UI only through AppState flags and the
 * message scroller.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Image;

final class ImageLoadTask implements Runnable {
    private final MusicFile song;
    private final PlaylistManager library;
    /**
     * When true the local cache lookup is skipped and the image is always downloaded.
     */
    private final boolean manual;
    /**
     * Package visible so the timeout task can reach the shared connection through it.
     */
    final SingerImageLoader loader;

    /**
     * Accepts only a non-empty name that has no forward or back slash and is not "." or "..". This
     * keeps a cache file built from server data directly inside the singerres folder. For example
     * "a/b.kpg" or ".." is rejected, and the downloaded image is then simply not cached.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
            && name.indexOf('/') == -1 && name.indexOf('\\') == -1
            && !name.equals(".") && !name.equals("..");
    }

    ImageLoadTask(SingerImageLoader loader, MusicFile song, PlaylistManager library, boolean manual) {
        this.loader = loader;
        this.song = song;
        this.library = library;
        this.manual = manual;
    }

    /**
     * Closes any existing connection first, so a transfer left by an older task on the same
     * connection object is shut before this one begins.
     */
    public final void run() {
        if (this.loader.connection != null) {
            this.loader.connection.close();
        }

        // These flags are set before the thread check, so a task that returns at once leaves
        // singerSearchActive true for the newer task to clear.
        AppState.progressMode = 1;
        AppState.singerSearchActive = true;
        Thread thread = Thread.currentThread();
        // Locks on the loader's thread object as read at this point. The identity check inside
        // ends this task if loadSingerAsync has since started another thread.
        synchronized (this.loader.loadThread) {
            // a newer request has replaced this thread
            if (thread != this.loader.loadThread) {
                return;
            }

            // Page index 0, 1 and 2 mark the request, response and download stages when messages
            // are deferred or progressMode is 1. progressMode was just set to 1 above.
            if (AppState.deferMessages || AppState.progressMode == 1) {
                MediaUtils.setPageIndex(0);
            }

            ServerResponse response;
            // A null response means no stream was opened or the query threw. That case falls to
            // the else branch, which reports messages[5] only when a connection object exists.
            if ((response = this.loader.requestResponse(this.song)) != null) {
                DdongUrls.setIdUser(response.getUserId());
                // confirmPending keeps the update window from being pushed again while it is
                // pending. Result code 1 only asks. Code 2 also sets confirmFlag, which stops this
                // task here and makes later loadSingerAsync calls show a notice instead of
                // loading.
                if (response.getUpdateUrl() != null && !AppState.confirmPending) {
                    if (response.getResultCode() == 1) {
                        AppState.updateUrl = response.getUpdateUrl();
                        AppState.confirmPending = true;
                        AppState.windowStack.pushFromTable(17);
                    } else if (response.getResultCode() == 2) {
                        AppState.confirmFlag = true;
                        AppState.updateUrl = response.getUpdateUrl();
                        AppState.confirmPending = true;
                        AppState.windowStack.pushFromTable(17);
                    }
                    if (AppState.confirmFlag) {
                        AppState.singerSearchActive = false;
                        return;
                    }
                }

                if (AppState.deferMessages || AppState.progressMode == 1) {
                    MediaUtils.setPageIndex(1);
                }

                // An absent, empty or non-numeric errcode also yields 0, so such a reply takes the
                // success path.
                switch (response.getErrorCodeNumber()) {
                    case 0: {
                        if (thread != this.loader.loadThread) {
                            return;
                        }

                        // The unsigned shift clears the sign bit, so the index is never negative.
                        // For example, with 3 items and nextInt() >>> 1 equal to 10, item 10 % 3 =
                        // 1 is used.
                        int count;
                        UrlItem item = (count = response.getItemCount()) != 0
                            ? response.getItem((this.loader.random.nextInt() >>> 1) % count)
                            : null;

                        if (item != null && item.url != null) {
                            // The singer name is the base name of the item URL. It is stored on
                            // the track and in the artist index before any image work, so it stays
                            // even when loading later fails.
                            String singer = MediaUtils.getBaseName(item.url);
                            this.song.setMatchedTitle(response.getSong());
                            this.song.setMatchedSinger(singer);
                            this.library.addToArtistIndex(this.song);

                            // Each configured extension is tried in order. The first file that
                            // exists ends the task, whether reading it succeeds or fails.
                            if (!this.manual) {
                                int len = AppState.singerImageExtensions.length;
                                for (int i = 0; i < len; i++) {
                                    if (AppState.rawFileNames) {
                                        // With rawFileNames the singer text goes into the path as
                                        // is; otherwise it passes through encodeChars. The cache
                                        // write below makes the same choice, so both name the same
                                        // file.
                                        this.loader.currentPath = new StringBuffer().append(AppState.rootPath).append(
                                            "DDong/singerres/").append(singer).append(
                                            AppState.singerImageExtensions[i]).toString();
                                    } else {
                                        this.loader.currentPath = new StringBuffer().append(AppState.rootPath).append(
                                            "DDong/singerres/").append(MediaUtils.encodeChars(singer)).append(
                                            AppState.singerImageExtensions[i]).toString();
                                    }
                                    if (FileUtils.fileExists(this.loader.currentPath)) {
                                        try {
                                            // In display mode 2 the old image and backgrounds are
                                            // dropped before decoding. In other modes the
                                            // backgrounds are reset only after the new image is
                                            // ready.
                                            if (AppState.displayMode == 2) {
                                                this.loader.image = null;
                                                SingerImageLoader.resetDisplayState();
                                            }
                                            // .jpg and .png files are decoded directly. Any other
                                            // extension is read whole and passed through the
                                            // decoder first.
                                            if (AppState.singerImageExtensions[i].toLowerCase().equals(".jpg")
                                                || AppState.singerImageExtensions[i].toLowerCase().equals(".png")) {
                                                InputStream stream;
                                                if ((stream = FileUtils.readFile(this.loader.currentPath, null)) == null) {
                                                    ThemeResources.loadBackground(true);
                                                    TextScroller.enqueue(AppState.messages[7]);
                                                    AppState.singerSearchActive = false;
                                                    return;
                                                }
                                                this.loader.image = Image.createImage(stream);
                                                stream.close();
                                            } else {
                                                // readFile reports the file size in fileLength[0],
                                                // so the buffer can be sized and filled with one
                                                // readFully call.
                                                int[] fileLength = new int[1];
                                                InputStream stream;
                                                if ((stream = FileUtils.readFile(this.loader.currentPath, fileLength)) == null) {
                                                    ThemeResources.loadBackground(true);
                                                    TextScroller.enqueue(AppState.messages[7]);
                                                    AppState.singerSearchActive = false;
                                                    return;
                                                }
                                                byte[] imageData = new byte[fileLength[0]];
                                                new DataInputStream(stream).readFully(imageData);
                                                stream.close();
                                                byte[] decryptedData = this.loader.decoder.decrypt(imageData);
                                                this.loader.image = Image.createImage(decryptedData, 0, decryptedData.length);
                                            }
                                            if (AppState.displayMode != 2) {
                                                SingerImageLoader.resetDisplayState();
                                            }
                                            this.loader.loaded = true;
                                            AppState.singerImageShown = true;
                                            AppState.needsRedraw = true;
                                            this.loader.loadedName = singer;
                                            AppState.repaintNeeded = true;
                                            AppState.singerLoadFinished = true;
                                            AppState.singerSearchActive = false;
                                            return;
                                        }
                                        catch (Exception ee) {
                                            ThemeResources.loadBackground(true);
                                            TextScroller.enqueue(AppState.messages[7]);
                                            AppState.singerSearchActive = false;
                                            return;
                                        }
                                        catch (OutOfMemoryError ee) {
                                            // OutOfMemoryError is not an Exception, so it needs
                                            // its own handler to show the same failure message.
                                            ThemeResources.loadBackground(true);
                                            TextScroller.enqueue(AppState.messages[7]);
                                            AppState.singerSearchActive = false;
                                            return;
                                        }
                                    }
                                }
                            }

                            // Reached for manual requests, or when no cached file exists for any
                            // extension.
                            if (thread != this.loader.loadThread) {
                                return;
                            }
                            if (AppState.deferMessages || AppState.progressMode == 1) {
                                MediaUtils.setPageIndex(2);
                            }
                            try {
                                int slashEnd;
                                String dir = item.url.substring(0, slashEnd = item.url.lastIndexOf(47) + 1);
                                String baseName = item.url.substring(slashEnd,
                                    item.url.lastIndexOf(46));
                                String extension = item.url.substring(item.url.lastIndexOf(46));
                                // only the file name part of the URL is encoded
                                item.url = new StringBuffer().append(dir).append(
                                    UrlEncoder.encode(baseName, "UTF-8")).append(extension).toString();
                                // After 30 seconds the timer task closes the shared connection,
                                // whether or not the download has finished.
                                LoadTimeoutTask timeoutTask = new LoadTimeoutTask(this);
                                this.loader.timeoutTimer = new Timer();
                                this.loader.timeoutTimer.schedule(timeoutTask, 30000L);
                                if (thread != this.loader.loadThread) {
                                    return;
                                }

                                if (AppState.displayMode == 2) {
                                    this.loader.image = null;
                                    SingerImageLoader.resetDisplayState();
                                }

                                // The result is read from the connection after this call returns,
                                // so isSuccess must be checked before getData is used.
                                this.loader.connection.download(item.url, AppState.apnIndex);

                                if (thread != this.loader.loadThread) {
                                    return;
                                }
                                if (!this.loader.connection.isSuccess()) { // connection loss
                                    if (AppState.deferMessages) {
                                        AppState.pendingMessage = AppState.messages[8];
                                        // break leaves the switch, so the common finish flags at
                                        // the end of run are still set.
                                        break;
                                    }
                                    TextScroller.enqueue(AppState.messages[8]);
                                    break;
                                }

                                // The raw downloaded bytes, not the decoded copy, are what get
                                // written to the cache file below.
                                byte[] data = this.loader.connection.getData();
                                this.loader.connection.clear();

                                byte[] decoded = this.loader.decoder.decrypt(data);
                                this.loader.image =
                                    Image.createImage(decoded, 0, decoded.length);

                                if (AppState.displayMode != 2) {
                                    SingerImageLoader.resetDisplayState();
                                }

                                AppState.needsRedraw = true;
                                this.loader.loadedName = singer;
                                AppState.repaintNeeded = true;

                                if (thread != this.loader.loadThread) {
                                    return;
                                }

                                // cache the downloaded file locally
                                String cacheName;
                                // The cache name takes its extension from the download URL, not
                                // from the configured extension list.
                                if (AppState.rawFileNames) {
                                    cacheName = new StringBuffer().append(singer).append(extension).toString();
                                } else {
                                    cacheName = new StringBuffer().append(MediaUtils.encodeChars(singer)).append(
                                            extension).toString();
                                }
                                if (isPlainFileName(cacheName)) {
                                    this.loader.currentPath = new StringBuffer().append(AppState.rootPath).append(
                                            "DDong/singerres/").append(cacheName).toString();
                                    FileUtils.writeFile(this.loader.currentPath, data);
                                }
                                this.loader.loaded = true;
                                AppState.singerImageShown = true;
                                break;
                            }
                            catch (NullPointerException ee) {
                                // NullPointerException is caught ahead of Exception only to share
                                // the same handling. All three handlers here also set
                                // singerLoadFinished, which the cache-read failure handlers above
                                // do not.
                                ThemeResources.loadBackground(true);
                                TextScroller.enqueue(AppState.messages[7]);
                                AppState.singerLoadFinished = true;
                                AppState.singerSearchActive = false;
                                return;
                            }
                            catch (OutOfMemoryError ee) {
                                ThemeResources.loadBackground(true);
                                TextScroller.enqueue(AppState.messages[7]);
                                AppState.singerLoadFinished = true;
                                AppState.singerSearchActive = false;
                                return;
                            }
                            catch (Exception ee) {
                                ThemeResources.loadBackground(true);
                                TextScroller.enqueue(AppState.messages[7]);
                                AppState.singerLoadFinished = true;
                                AppState.singerSearchActive = false;
                                return;
                            }
                        }
                        break;
                    }
                    // Code 1 shows a fixed message, code 100 shows nothing, and any other code
                    // shows the server's own description. Each goes to pendingMessage instead when
                    // messages are deferred.
                    case 1: {
                        if (AppState.deferMessages) {
                            AppState.pendingMessage = AppState.messages[23];
                            break;
                        }
                        TextScroller.enqueue(AppState.messages[23]);
                        break;
                    }
                    case 100:
                        break;
                    default: {
                        if (AppState.deferMessages) {
                            AppState.pendingMessage = response.getErrorDesc();
                            break;
                        }
                        TextScroller.enqueue(response.getErrorDesc());
                        break;
                    }
                }
            }
            else if (this.loader.connection != null) {
                // Without a response, a message is shown only while a connection object exists.
                if (AppState.deferMessages) {
                    AppState.pendingMessage = AppState.messages[5];
                }
                else {
                    TextScroller.enqueue(AppState.messages[5]);
                }
            }
        }

        // Reached after any break from the switch or after a missing response, marking the search
        // as done.
        AppState.singerLoadFinished = true;
        AppState.singerSearchActive = false;
    }
}
