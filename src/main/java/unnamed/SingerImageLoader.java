/*
 * Finds and holds the singer picture for the current track. loadSinger looks only in the local
 * singerres folder, on the calling thread. loadSingerAsync starts an ImageLoadTask that also
 * queries the server. Both write the same package-visible fields (image, loaded, loadedName,
 * currentPath) and the AppState flags the UI reads. requestResponse performs the server query for
 * the task, and release stops the timer, connection and active thread so a running task returns at
 * its next thread check.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Image;

public final class SingerImageLoader {
    private ResponseParser responseParser;
    /**
     * This and the following package-visible fields are read and written directly by ImageLoadTask
     * and LoadTimeoutTask.
     */
    Random random;
    Image image = null;
    /**
     * The most recently started load thread; a task whose own thread no longer matches this stops.
     */
    Thread loadThread;
    /**
     * Created by the load task for each download and cancelled in release.
     */
    Timer timeoutTimer;
    HttpFetcher connection;
    /**
     * Name whose image is held while loaded is true. It starts empty, so no singer matches before
     * the first load.
     */
    String loadedName = "";
    String currentPath;
    boolean loaded = false;
    PayloadDecoder decoder;

    public SingerImageLoader() {
        this.responseParser = new ResponseParser();
        this.random = new Random(System.currentTimeMillis());
        this.connection = new HttpFetcher();
        this.decoder = new PayloadDecoder();
    }

    public final Image getImage() {
        return this.image;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Both branches do the same work. They differ only in whether the image reference is dropped
     * before or after the background is reloaded.
     */
    public final void clear(boolean reloadBackground) {
        this.loaded = false;
        AppState.singerImageShown = false;
        this.loadedName = "";
        if (AppState.displayMode == 2) {
            this.image = null;
            if (reloadBackground) {
                ThemeResources.loadBackground(reloadBackground);
            }
        } else {
            if (reloadBackground) {
                ThemeResources.loadBackground(reloadBackground);
            }
            this.image = null;
        }
    }

    /**
     * Synchronous cache lookup. It returns true when this singer's image is already held or was
     * read from the singerres folder, and false otherwise, showing messages[7] when a found file
     * cannot be read.
     */
    public final boolean loadSinger(MusicFile track) {
        if (track == null) {
            return false;
        }
        String singer;
        // Tag data is filled in first, so searchArtist can be used when no matched singer is
        // stored.
        ChoiceOption.fillFromTags(track);
        if ((singer = track.getMatchedSinger()) != null || (singer = track.searchArtist) != null) {
            // Skips all file work when the same singer is already loaded.
            if (this.loaded && singer.equals(this.loadedName)) {
                AppState.singerLoadFinished = true;
                this.loaded = true;
                AppState.singerImageShown = true;
                AppState.repaintNeeded = true;
                return true;
            }
            // The old image is dropped before the search, so a miss leaves no stale picture.
            this.loaded = false;
            AppState.singerImageShown = false;
            AppState.repaintNeeded = true;
            AppState.needsRedraw = true;
            this.image = null;
            int extCount = AppState.singerImageExtensions.length;
            // Extensions are tried in configured order. The first existing file decides the result
            // even if reading it fails; later extensions are not tried.
            for (int i = 0; i < extCount; i++) {
                if (AppState.rawFileNames) {
                    this.currentPath = new StringBuffer().append(AppState.rootPath).append("DDong/singerres/").append(
                        singer).append(AppState.singerImageExtensions[i]).toString();
                } else {
                    this.currentPath = new StringBuffer().append(AppState.rootPath).append("DDong/singerres/").append(
                        MediaUtils.encodeChars(singer)).append(AppState.singerImageExtensions[i]).toString();
                }
                if (FileUtils.fileExists(this.currentPath)) {
                    try {
                        // In this method the backgrounds are reset before decoding, whatever the
                        // display mode.
                        resetDisplayState();
                        if (AppState.singerImageExtensions[i].toLowerCase().equals(".jpg")
                            || AppState.singerImageExtensions[i].toLowerCase().equals(".png")) {
                        	InputStream inputStream = null;
                            
                            if ((inputStream = FileUtils.readFile(this.currentPath, null)) != null) {
                                this.image = Image.createImage(inputStream);
                                inputStream.close();
                            } else {
                                ThemeResources.loadBackground(true);
                                TextScroller.enqueue(AppState.messages[7]);
                                return false;
                            }
                        } else {
                            // Any extension other than .jpg and .png is treated as encoded and
                            // decrypted before the image is built.
                            int[] fileLength = new int[1];
                            InputStream inputStream;
                            if ((inputStream = FileUtils.readFile(this.currentPath, fileLength)) != null) {
                                byte[] imageData = new byte[fileLength[0]];
                                new DataInputStream(inputStream).readFully(imageData);
                                inputStream.close();
                                byte[] decryptedData = this.decoder.decrypt(imageData);
                                this.image = Image.createImage(decryptedData, 0, decryptedData.length);
                            } else {
                                ThemeResources.loadBackground(true);
                                TextScroller.enqueue(AppState.messages[7]);
                                return false;
                            }
                        }
                        this.loaded = true;
                        AppState.singerImageShown = true;
                        AppState.needsRedraw = true;
                        this.loadedName = singer;
                        AppState.repaintNeeded = true;
                        AppState.singerLoadFinished = true;
                        return true;
                    } catch (Exception ee) {
                        ThemeResources.loadBackground(true);
                        TextScroller.enqueue(AppState.messages[7]);
                        return false;
                    }
                }
            }
        } else {
            // extract singer from track filename: text before a hyphen, full-width hyphen or space
            this.image = null;
            // For example, a base name of "Artist - Song" is cut at the '-' (45) and trimmed to
            // "Artist". 65293 is the full-width hyphen and 32 the space, each tried only when no
            // earlier separator is found. With none of them, no file is searched.
            singer = MediaUtils.getBaseName(track.getPath());
            int dashPos = singer.indexOf(45);
            if (dashPos == -1) {
                dashPos = singer.indexOf(65293);
            }
            if (dashPos == -1) {
                dashPos = singer.indexOf(32);
            }
            if (dashPos != -1) {
                singer = singer.substring(0, dashPos).trim();
                int extCount = AppState.singerImageExtensions.length;
                for (int i = 0; i < extCount; i++) {
                    if (AppState.rawFileNames) {
                        this.currentPath = new StringBuffer().append(AppState.rootPath).append("DDong/singerres/").append(
                            singer).append(AppState.singerImageExtensions[i]).toString();
                    } else {
                        this.currentPath = new StringBuffer().append(AppState.rootPath).append("DDong/singerres/").append(
                            MediaUtils.encodeChars(singer)).append(AppState.singerImageExtensions[i]).toString();
                    }
                    if (FileUtils.fileExists(this.currentPath)) {
                        try {
                            resetDisplayState();
                            if (AppState.singerImageExtensions[i].toLowerCase().equals(".jpg")
                                || AppState.singerImageExtensions[i].toLowerCase().equals(".png")) {
                            	InputStream inputStream = null;
                                
                                if ((inputStream = FileUtils.readFile(this.currentPath, null))
                                    != null) {
                                    this.image = Image.createImage(inputStream);
                                    inputStream.close();
                                } else {
                                    ThemeResources.loadBackground(true);
                                    TextScroller.enqueue(AppState.messages[7]);
                                    return false;
                                }
                            } else if (AppState.singerImageExtensions[i].toLowerCase().equals(".kpg")) {
                                int[] fileLength = new int[1];
                                InputStream inputStream;
                                if ((inputStream = FileUtils.readFile(this.currentPath, fileLength))
                                    != null) {
                                    byte[] imageData = new byte[fileLength[0]];
                                    new DataInputStream(inputStream).readFully(imageData);
                                    inputStream.close();
                                    byte[] decryptedData = this.decoder.decrypt(imageData);
                                    this.image = Image.createImage(decryptedData, 0, decryptedData.length);
                                } else {
                                    ThemeResources.loadBackground(true);
                                    TextScroller.enqueue(AppState.messages[7]);
                                    return false;
                                }
                            }
                            this.loaded = true;
                            AppState.singerImageShown = true;
                            AppState.needsRedraw = true;
                            this.loadedName = singer;
                            AppState.repaintNeeded = true;
                            AppState.singerLoadFinished = true;
                            return true;
                        } catch (Exception ee) {
                            ThemeResources.loadBackground(true);
                            TextScroller.enqueue(AppState.messages[7]);
                            return false;
                        } catch (OutOfMemoryError ee) {
                            ThemeResources.loadBackground(true);
                            TextScroller.enqueue(AppState.messages[7]);
                            return false;
                        }
                    }
                }
            }
        }
        // On a miss the name is still recorded, but loaded stays false, so the next call with the
        // same singer searches again.
        if (!this.loadedName.equals(singer)) {
            this.loadedName = singer;
        }
        AppState.repaintNeeded = true;
        return false;
    }

    /**
     * When lyrics search with covers is off and the request is not manual, this reports the image
     * as shown and finished without loading anything.
     */
    public final void loadSingerAsync(PlaylistManager playlist, MusicFile track, boolean manual) {
        if (track == null) {
            return;
        }
        this.loaded = false;
        AppState.singerImageShown = false;
        AppState.repaintNeeded = true;
        if (!(AppState.searchLyrics && AppState.showCover) && !manual) {
            AppState.singerLoadFinished = true;
            AppState.singerImageShown = true;
            AppState.repaintNeeded = true;
        } else if (AppState.confirmFlag) {
            TextScroller.enqueue("Обновите ПО");
        } else {
            // loadThread is replaced before start, so any older task sees a mismatch at its next
            // check.
            this.loadThread =
                new Thread(new ImageLoadTask(this, track, playlist, manual));
            if (this.loadThread != null) {
                // 10 is Thread.MAX_PRIORITY.
                this.loadThread.setPriority(10);
                this.loadThread.start();
            }
        }
    }

    /**
     * Synchronized on the loader, so one query at a time uses the shared connection and parser.
     * The matched singer and title are sent with usePath true; if either is missing, the
     * tag-derived search fields are sent instead with usePath false. Returns null when opening the
     * stream fails or gives no stream. Otherwise it returns the parser's shared response object.
     */
    synchronized ServerResponse requestResponse(MusicFile track) {
        ServerResponse response = null;
        boolean usePath = true;
        String path = track.getPath();
        String singer = track.getMatchedSinger();
        String song = track.getMatchedTitle();
        if (singer == null || song == null) {
            singer = track.searchArtist;
            song = track.searchTitle;
            usePath = false;
        }
        String imageUrl = DdongUrls.buildSingerImageUrl(
            MediaUtils.getBaseName(path), singer, song, 37300,
            AppState.screenWidth, AppState.screenHeight, usePath);
        try {
            // Use HttpFetcher to open stream
            InputStream is = this.connection.openStream(imageUrl, null, AppState.apnIndex);
            if (is != null) {
                responseParser.parse(is);
                response = responseParser.getResponse();
                is.close();
            }
        } catch (Exception ee) {
            // The connection is closed on both the error path and the normal path.
            if (this.connection != null) {
                this.connection.close();
            }
            return response;
        }
        if (this.connection != null) {
            this.connection.close();
        }
        return response;
    }

    /**
     * Dropping loadThread makes a running task's thread checks fail. The connection it shares is
     * closed, and both search flags are cleared.
     */
    public final void release() {
        MediaUtils.hideNotice();
        TextScroller.clear();
        AppState.pendingMessage = "";
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        if (this.connection != null) {
            this.connection.close();
        }
        if (this.loadThread != null) {
            this.loadThread = null;
        }
        AppState.singerSearchActive = false;
        AppState.singerLoadFinished = false;
    }

    /**
     * Drops both theme backgrounds. The load code calls this before or after decoding, depending
     * on the display mode.
     */
    static void resetDisplayState() {
        ThemeResources.background = null;
        ThemeResources.defaultBackground = null;
    }

}
