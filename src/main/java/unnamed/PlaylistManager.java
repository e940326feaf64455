/*
 * Keeps the music library, its playlists and the playback state, and drives one MMAPI Player over
 * either a local file or a partly downloaded stream. Library scans (reload, rescanPath) walk the
 * file roots, sort each audio file into allSongs or shortSongs through addSong and collect .m3u
 * paths. They then load the playlists and save everything to a tagged binary database that
 * readDatabase parses back. currentQueue aliases one of these song Vectors. playIndex builds a
 * Player for one index of it and works out the previous and next indices for AppState.playMode,
 * and playAt, playNext and playPending handle starting and play modes on top of it. Streaming
 * writes into a hidden buffer file, and updateBuffer must be called again and again so it can
 * realize, stop and resume the player as the download grows.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import kg.KuGouPlayer;

public final class PlaylistManager {

    /**
     * Running total added to by scanIntoFavourites across calls; that method never resets it, so a
     * caller that wants a fresh count must set it to 0 first.
     */
    public int foundCount = 0;
    /**
     * Index 0 holds the queue index selectPrevious will pick and index 1 the one selectNext,
     * playNext and getNextTitle use. Both are filled by playIndex for the current play mode and
     * shifted by removeSong when an earlier song leaves the queue.
     */
    private int[] neighborIndices = new int[2];
    /**
     * Position inside shuffleOrder used only by play mode 4; rebuildShuffle resets it to 0, and
     * selectPrevious, selectNext and playNext step it with wrap-around at both ends.
     */
    private int shuffleIndex;
    /**
     * Playlist file paths collected by scanRecursive and from the list entries of the database;
     * loadPlaylistFiles reads each of them and then empties the Vector.
     */
    private Vector m3uPaths = new Vector();
    private MusicFile currentSong;
    private String[] pathPrefixes;
    private String[] audioExtensions;
    /**
     * Main library. addSong refuses new songs once it holds more than 1000, and a rescan clears
     * and refills it in place.
     */
    private Vector allSongs = new Vector();
    /**
     * Alias, not a copy, of the Vector being played: allSongs, shortSongs, a playlist Vector or an
     * artist or album index entry. Removing a song from it therefore also edits that collection,
     * and clearQueues empties whichever one it points to.
     */
    private Vector currentQueue;
    /**
     * Permutation of the queue indices 0..size-1 built by rebuildShuffle. It must be rebuilt
     * whenever currentQueue changes or shrinks, otherwise nextInShuffle can fail to find an index
     * and return -1.
     */
    private int[] shuffleOrder;
    /**
     * Cache of artist name to songs, built lazily by getArtistIndex and rebuilt on the next call
     * after artistDirty is set.
     */
    private Hashtable artistIndex;
    /**
     * Playlist name (a file path) mapped to a Vector of MusicFile objects that are shared with
     * allSongs, so a song's metadata edits show in every list holding it.
     */
    public Hashtable playlists;
    /**
     * Playlist names in the order they were added; the favourites list is kept in playlists but
     * left out of this Vector by createPlaylist.
     */
    private Vector playlistNames;
    /**
     * Cache of parent folder path to the songs in that folder, built by getAlbumIndex and rebuilt
     * after albumDirty is set.
     */
    private Hashtable albumIndex;
    /**
     * mp3 files judged short by addSong or readDatabase; they are kept apart from allSongs and
     * have their own count in AppState.shortSongCount.
     */
    private Vector shortSongs;
    /**
     * Non-null only when file connections are supported; most disk methods check it first and
     * quietly do nothing without it.
     */
    private FileUtils storage;
    private Player player;
    /**
     * Set by playAt after start() and cleared by releasePlayer; it records the intended state,
     * whereas isPlaying asks the Player for STARTED.
     */
    public boolean playing;
    /**
     * True for play modes 0 and 5, both of which restart the same song in playNext.
     */
    boolean looping;
    private int currentIndex;
    /**
     * Track length in microseconds, cached when the Player is realized; for streamed mp3 it is
     * scaled up in updateBuffer.
     */
    private long duration;
    private boolean artistDirty;
    private boolean albumDirty;
    private Random random;
    private String encoding = "UTF-8";
    /**
     * Queue index chosen by selectPrevious or selectNext and acted on by playPending, so a user
     * can step several times before anything loads.
     */
    private int pendingIndex;
    private PlayerListener playerListener;
    private DownloadManager downloader = new DownloadManager(3, 3, null);
    /**
     * File the stream is downloaded into; playStream and playIndex replace it with a path under
     * the download folder named after the format.
     */
    private String bufferPath = "e:/buffer.mp3";
    private String bufferFormat = "mp3";
    public boolean streaming;
    /**
     * Set once the download has finished and been handed off, so later updateBuffer calls skip the
     * completion work.
     */
    private boolean bufferingDone;
    private DownloadItem downloadTask;
    /**
     * True from stream start until the first large enough buffer, when updateBuffer realizes and
     * starts the Player.
     */
    private boolean firstBuffer;
    /**
     * Marks a pause asked for by the user. stopPlayer clears it, so a stop caused by a buffer
     * stall can be resumed automatically while a user pause cannot.
     */
    private boolean paused;
    private long bufferPos;
    /**
     * When true, a finished stream is scheduled to be kept as a library file through pendingSave.
     */
    public boolean keepStreamed = true;
    public boolean ready = true;
    /**
     * Byte count used as 100 % for the buffering notice, capped at 204800 bytes when the first
     * buffer is ready.
     */
    private int bufferSize;
    /**
     * Set with pendingName and pendingExt when a stream finishes; saveBuffered uses them before
     * the next playback starts, because the buffer file is recreated then.
     */
    private boolean pendingSave;
    private String pendingName;
    private String pendingExt;

    /**
     * Takes the file roots and the supported audio extensions once, seeds the shuffle random from
     * the clock, and starts with no queue and zeroed counters.
     */
    public PlaylistManager() {
        this.pathPrefixes = MediaUtils.listRoots();
        this.audioExtensions = MediaUtils.getFormatNames("audio");
        this.random = new Random(System.currentTimeMillis());
        if (AppState.fileConnectionSupported) {
            this.storage = new FileUtils();
        }

        this.resetPlayback();
    }

    /**
     * Replaces the library and playlist containers with new empty ones; shortSongs, the indexes
     * and the current queue are left untouched.
     */
    public final void initLists() {
        this.allSongs = new Vector(100);
        this.playlists = new Hashtable(5);
        this.playlistNames = new Vector(100);
    }

    /**
     * Clears the selection and every library counter in AppState; it does not touch the Player, so
     * callers release that first.
     */
    private void resetPlayback() {
        AppState.queueType = -1;
        AppState.queueIndex = -1;
        this.currentIndex = -1;
        this.currentSong = null;
        this.currentQueue = null;
        this.playing = false;
        AppState.songCount = 0;
        AppState.otherCount = 0;
        AppState.shortSongCount = 0;
        AppState.extraCount = 0;
        AppState.playlistCount = 0;
    }

    /**
     * Full rescan of every root. The old song objects are copied first because clearQueues empties
     * allSongs in place and the metadata must survive the rescan.
     */
    public final void reload() {
        clearLyricsAndSinger();
        releasePlayer();
        int count = this.allSongs == null ? 0 : this.allSongs.size();
        Vector previous = new Vector(count);

        for(int i = 0; i < count; ++i) {
            previous.addElement(this.allSongs.elementAt(i));
        }

        // Empties allSongs, playlists and indexes and resets playback, so nothing below may read
        // the old state except through previous.
        this.clearQueues();
        AppState.scannedDirCount = 0;
        AppState.totalCount = AppState.doneCount = AppState.sizeTotal = AppState.sizeDone = 0;

        // Scans root by root and stops at the first root for which scanRecursive returns false,
        // which happens on cancel or when addSong refuses a song past the 1000 limit.
        for(int i = 0; i < this.pathPrefixes.length && this.scanRecursive(this.pathPrefixes[i], 0); ++i) {
        }

        // After a cancelled scan the collected .m3u paths are not loaded and the playlists start
        // empty.
        if (!AppState.scanCancelled) {
            this.loadPlaylistFiles();
        } else {
            this.playlists = new Hashtable(5);
            this.playlistNames = new Vector(100);
        }

        MusicFile song;
        MusicFile old;
        if (this.allSongs != null) {
            int size = this.allSongs.size();

            // Carries matched title, matched singer and a missing duration over from the old
            // objects that equal the new ones. This costs old size times new size comparisons, for
            // example 1000 by 1000 for a full library.
            for(int i = 0; i < size; ++i) {
                int n = previous.size();

                for(int j = 0; j < n; ++j) {
                    song = (MusicFile)this.allSongs.elementAt(i);
                    old = (MusicFile)previous.elementAt(j);
                    if (song.equals(old)) {
                        song.setMatchedTitle(old.getMatchedTitle());
                        song.setMatchedSinger(old.getMatchedSinger());
                        if (song.getDuration() == 0L) {
                            song.setDuration(old.getDuration());
                        }
                    }
                }
            }
        }

        previous.removeAllElements();
        System.gc();
        // The database is written only when every app folder could be created, which also needs
        // storage.
        if (this.ensureDirectories()) {
            this.writeDatabase();
        }

        // The queue was cleared above, so the shuffle order is rebuilt to match.
        this.rebuildShuffle();
    }

    /**
     * Recursively walks path and offers every audio file to the favourites playlist. addToPlaylist
     * accepts only songs already in allSongs and not yet in the list, yet foundCount grows for
     * every matching file. A cancel stops at the next entry and returns the running count.
     */
    public final int scanIntoFavourites(String path) {
        try {
            FileConnection conn = (FileConnection)Connector.open("file:///" + path, Connector.READ);
            Enumeration entries = conn.list();
            // The directory listing is already held in entries, so the connection can be closed
            // before walking it.
            conn.close();

            while(true) {
                if (AppState.scanCancelled) {
                    return this.foundCount;
                }

                if (!entries.hasMoreElements()) {
                    break;
                }

                String name = (String)entries.nextElement();
                // Names ending in "/" are subdirectories; they are walked with no depth limit,
                // unlike scanRecursive.
                if (name.endsWith("/")) {
                    this.scanIntoFavourites(path + name);
                } else {
                    for(int i = 0; i < this.audioExtensions.length; ++i) {
                        // The extension test is case-insensitive on the file name only, assuming
                        // the extension strings are lower case.
                        if (name.toLowerCase().endsWith(this.audioExtensions[i])) {
                            MusicFile song = new MusicFile(path + name);
                            this.addToPlaylist(song, AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName);
                            ++this.foundCount;
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
        }

        return this.foundCount;
    }

    /**
     * Scans one path. rescan == 0 first empties the library and carries matched title and singer
     * over, but not duration as reload does. Any other value adds to the existing library.
     */
    public final void rescanPath(String path, int rescan) {
        clearLyricsAndSinger();
        releasePlayer();
        Vector previous = null;

        MusicFile song;
        MusicFile old;
        if (rescan == 0) {
            int size = this.allSongs.size();
            previous = new Vector(size);

            for(int i = 0; i < size; ++i) {
                previous.addElement(this.allSongs.elementAt(i));
            }

            this.clearQueues();
        }

        AppState.scannedDirCount = 0;
        AppState.totalCount = AppState.doneCount = AppState.sizeTotal = AppState.sizeDone = 0;
        this.scanRecursive(path, 0);
        this.loadPlaylistFiles();
        // The previous Vector exists only when rescan == 0, and the guard keeps it from being read
        // otherwise.
        if (rescan == 0 && this.allSongs != null) {
            int size = this.allSongs.size();

            for(int i = 0; i < size; ++i) {
                int n = previous.size();

                for(int j = 0; j < n; ++j) {
                    song = (MusicFile)this.allSongs.elementAt(i);
                    old = (MusicFile)previous.elementAt(j);
                    if (song.equals(old)) {
                        song.setMatchedTitle(old.getMatchedTitle());
                        song.setMatchedSinger(old.getMatchedSinger());
                    }
                }
            }

            previous.removeAllElements();
        }

        System.gc();
        // Saves both the database and every playlist file, unlike reload, which writes only the
        // database.
        this.saveState();
        this.rebuildShuffle();
    }

    /**
     * Restores the library from the database; its list entries feed m3uPaths, so playlists load
     * only when the read succeeded.
     */
    public final boolean loadDatabase() {
        if (!this.readDatabase()) {
            return false;
        } else {
            this.loadPlaylistFiles();
            return true;
        }
    }

    public final void saveState() {
        this.writeDatabase();
        this.writePlaylists();
    }

    /**
     * A null name saves everything; otherwise only that playlist's .m3u file is rewritten.
     */
    public final void savePlaylist(String name) {
        if (name == null) {
            this.saveState();
        } else {
            this.writePlaylistFile(name);
        }

    }

    /**
     * Adds song to the named playlist and returns true only when it was added. An unknown name is
     * accepted only for the favourites path, which is created on demand. The song must already be
     * in allSongs, so shortSongs entries are refused, and a duplicate in the list is refused.
     */
    public final boolean addToPlaylist(MusicFile song, String name) {
        if (!this.playlists.containsKey(name)) {
            if (!name.equals(new StringBuffer()
                    .append(AppState.rootPath)
                    .append("DDong/mybestlist/")
                    .append(AppState.bestListName).toString())) {
                return false;
            }

            this.playlists.put(name, new Vector());
        }

        if (this.allSongs.contains(song) && !((Vector)this.playlists.get(name)).contains(song)) {
            ((Vector)this.playlists.get(name)).addElement(song);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers an empty playlist; false means the name already exists. For the favourites path it
     * returns true without creating anything, so addToPlaylist creates that one later.
     */
    public final boolean createPlaylist(String name) {
        if (this.playlists == null) {
            this.playlists = new Hashtable(5);
        }

        if (this.playlistNames == null) {
            this.playlistNames = new Vector(100);
        }

        if (this.playlists.containsKey(name)) {
            return false;
        } else {
            // The favourites list is created on demand and not counted as a user playlist
            if (!name.equals(new StringBuffer()
                    .append(AppState.rootPath)
                    .append("DDong/mybestlist/")
                    .append(AppState.bestListName).toString())) {
                this.playlists.put(name, new Vector());
                this.playlistNames.addElement(name);
                ++AppState.playlistCount;
            }

            return true;
        }
    }

    /**
     * Returns null when playlists exists but has no such name, and an empty Vector only when there
     * are no playlists at all.
     */
    public final Vector getPlaylist(String name) {
        return this.playlists == null ? new Vector(0) : (Vector)this.playlists.get(name);
    }

    public final Vector getArtistSongs(String name) {
        return this.artistIndex == null ? new Vector(0) : (Vector)this.artistIndex.get(name);
    }

    public final Vector getAlbumSongs(String name) {
        return this.albumIndex == null ? new Vector(0) : (Vector)this.albumIndex.get(name);
    }

    /**
     * Creates the app folders one after another and returns false at the first one that cannot be
     * created, leaving later folders and the favourites file alone. On success it also makes sure
     * the favourites file exists and empties the browser cache.
     */
    public final boolean ensureDirectories() {
        if (this.storage == null) {
            return false;
        } else if (!FileUtils.createDirectory(AppState.rootPath + "DDong/")) {
            return false;
        } else if (!FileUtils.createDirectory(AppState.rootPath + "DDong/data/")) {
            return false;
        } else if (!FileUtils.createDirectory(AppState.rootPath + "DDong/lyrics/")) {
            return false;
        } else if (!FileUtils.createDirectory(AppState.rootPath + "DDong/singerres/")) {
            return false;
        } else if (!FileUtils.createDirectory(AppState.rootPath + "DDong/ddongplaylist/")) {
            return false;
        } else if (!FileUtils.createDirectory(AppState.rootPath + "DDong/mybestlist/")) {
            return false;
        } else if (!FileUtils.createDirectory(AppState.rootPath + "DDong/splash/")) {
            return false;
        } else if (!FileUtils.createDirectory(AppState.rootPath + AppState.downloadDir)) {
            return false;
        } else {
            // storage was already checked non-null above, so this test always passes here.
            if (this.storage != null) {
                String mybestPath = AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName;
                if (!FileUtils.fileExists(mybestPath)) {
                    FileUtils.createFile(mybestPath);
                }
            }

            this.cleanBrowserCache();
            return true;
        }
    }

    /**
     * Deletes everything returned for the browser picture folder and then the regular files
     * directly in the browser folder; the listing flag 1 is passed as is.
     */
    private void cleanBrowserCache() {
        if (this.storage == null) {
            return;
        }

        if (!FileUtils.createDirectory(AppState.rootPath + "DDong/browser/")) {
            return;
        }

        if (!FileUtils.createDirectory(AppState.rootPath + "DDong/browser/pic/")) {
            return;
        } else {
            String[] files = this.storage.listFiles(AppState.rootPath + "DDong/browser/pic/", null, 1);

            for(int i = 0; files != null && i < files.length; ++i) {
                FileUtils.deleteFile(files[i]);
            }

            files = this.storage.listFiles(AppState.rootPath + "DDong/browser/", null, 1);

            for(int i = 0; files != null && i < files.length; ++i) {
                FileUtils.deleteRegularFile(files[i]);
            }

        }
    }

    /**
     * Points currentQueue at the collection selected by type and name and records the choice in
     * AppState. Types 1 and 3 both look the name up in playlists, 2 in the artist index, 4 in the
     * album index, 0 is allSongs and 5 is shortSongs. When the name is not found it falls back to
     * all songs under the name "allmusic*" and returns false; otherwise it returns true.
     */
    public final boolean setQueue(String name, int type) {
        boolean deleteItem = true;
        Vector queue;
        switch(type) {
            case 0:
                // Choosing the queue already in use returns early, so the shuffle order and
                // AppState are not rebuilt.
                if (this.currentQueue != this.allSongs) {
                    this.currentQueue = this.allSongs;
                    break;
                } else {
                    return true;
                }
            case 1:
                if (this.playlists == null || !this.playlists.containsKey(name)) {
                    this.currentQueue = this.allSongs;
                    name = "allmusic*";
                    type = 0;
                    deleteItem = false;
                    break;
                }

                queue = (Vector)this.playlists.get(name);
                // Vector.equals compares element by element, so an equal but different Vector is
                // also treated as already selected.
                if (queue.equals(this.currentQueue)) {
                    return true;
                }

                this.currentQueue = queue;
                break;
            case 2:
                // The artist index is built here on first use, because a queue type of 2 needs it.
                if (this.artistIndex == null) {
                    this.artistIndex = this.getArtistIndex();
                }

                if (this.artistIndex == null || !this.artistIndex.containsKey(name)) {
                    this.currentQueue = this.allSongs;
                    name = "allmusic*";
                    type = 0;
                    deleteItem = false;
                    break;
                }

                queue = (Vector)this.artistIndex.get(name);
                // On a null entry the queue is left as it was, but AppState is still updated
                // below.
                if (queue == null) {
                    break;
                }

                if (queue.equals(this.currentQueue)) {
                    return true;
                }

                this.currentQueue = queue;
                break;
            case 3:
                if (this.playlists == null || !this.playlists.containsKey(name)) {
                    this.currentQueue = this.allSongs;
                    name = "allmusic*";
                    type = 0;
                    deleteItem = false;
                    break;
                }

                queue = (Vector)this.playlists.get(name);
                if (queue.equals(this.currentQueue)) {
                    return true;
                }

                this.currentQueue = queue;
                break;
            case 4:
                if (this.albumIndex == null) {
                    this.albumIndex = this.getAlbumIndex();
                }

                if (this.albumIndex == null || !this.albumIndex.containsKey(name)) {
                    this.currentQueue = this.allSongs;
                    name = "allmusic*";
                    type = 0;
                    deleteItem = false;
                    break;
                }

                queue = (Vector)this.albumIndex.get(name);
                if (queue.equals(this.albumIndex)) {
                    return true;
                }

                this.currentQueue = queue;
                break;
            case 5:
                if (this.currentQueue != this.shortSongs) {
                    this.currentQueue = this.shortSongs;
                    break;
                } else {
                    return true;
                }
            default:
                break;
        }

        AppState.queueType = type;
        AppState.queueName = name;
        AppState.needsRedraw = true;
        this.rebuildShuffle();
        // Any other type leaves currentQueue unchanged but still records the type and name and
        // rebuilds the shuffle order.
        return deleteItem;
    }

    /**
     * Removes a song from the library, from the current queue and from every playlist, then fixes
     * the current index. If the song is playing, its player, theme and singer loader are stopped
     * first and the selection is lost. Any exception gives false.
     */
    public final boolean removeSong(MusicFile song) {
        try {
            if (!this.allSongs.contains(song)) {
                return false;
            }

            boolean isCurrent = false;
            if (this.player != null && this.player.getState() != Player.CLOSED && this.currentSong != null && this.currentSong.equals(song)) {
                AppState.theme.setActive(false);
                AppState.singerLoader.release();
                this.releasePlayer();
                isCurrent = true;
            }

            // The old position must be read before removal so the neighbour indices can be shifted
            // afterwards.
            int at = this.currentQueue == null ? -1 : this.currentQueue.indexOf(song);
            this.allSongs.removeElement(song);
            // The database is written straight after the library change, before the playlists are
            // edited, which each rewrite their own file.
            this.writeDatabase();
            if (this.currentQueue != null && this.currentQueue != this.allSongs) {
                this.currentQueue.removeElement(song);
            }

            AppState.songCount = Math.max(0, AppState.songCount - 1);
            Enumeration keys;
            if ((keys = this.playlists.keys()) != null) {
                while(keys.hasMoreElements()) {
                    this.removeFromPlaylist(song, (String)keys.nextElement());
                }
            }

            // Finds the still-current song again in the shortened queue. For example with queue
            // A,B,C,D playing D (index 3, neighbours 2 and 0), removing B at 1 gives currentIndex
            // 2 and neighbours 1 and 0.
            if (!isCurrent && this.currentSong != null) {
                this.currentIndex = this.currentQueue.indexOf(this.currentSong);
                AppState.queueIndex = this.currentIndex;
                this.updateCurrentSong();
                for (int k = 0; k < 2 && at != -1; ++k) { // the neighbours move with the songs after the removed one
                    if (this.neighborIndices[k] > at || this.neighborIndices[k] >= this.currentQueue.size()) {
                        --this.neighborIndices[k];
                    }
                }
            }

            this.rebuildShuffle();
            // Artist and album caches still hold the removed song, so both are marked for
            // rebuilding.
            this.artistDirty = true;
            this.albumDirty = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same steps as removeSong for the short song list. Playlists are not visited, since
     * addToPlaylist never holds short songs, and the neighbour indices are not shifted.
     */
    public final boolean removeShortSong(MusicFile song) {
        if (!this.shortSongs.contains(song)) {
            return false;
        } else {
            boolean isCurrent = false;
            if (this.player != null && this.player.getState() != Player.CLOSED && this.currentSong != null && this.currentSong.equals(song)) {
                AppState.theme.setActive(false);
                AppState.singerLoader.release();
                this.releasePlayer();
                isCurrent = true;
            }

            this.shortSongs.removeElement(song);
            this.writeDatabase();
            if (this.currentQueue != null && this.currentQueue != this.shortSongs) {
                this.currentQueue.removeElement(song);
            }

            AppState.shortSongCount = Math.max(0, AppState.shortSongCount - 1);
            if (!isCurrent && this.currentSong != null) {
                this.currentIndex = this.currentQueue.indexOf(this.currentSong);
                AppState.queueIndex = this.currentIndex;
                this.updateCurrentSong();
            }

            this.rebuildShuffle();
            return true;
        }
    }

    /**
     * Deletes the playlist file, using the encoded path unless native paths are on, and drops it
     * from memory. The result is only whether the file delete succeeded. If the playlist was the
     * current queue, playback falls back to all songs first.
     */
    public final boolean deletePlaylist(String name) {
        String filePath = name;
        if (!AppState.nativePaths) {
            filePath = MediaUtils.buildPath(name, true);
        }

        // Without storage nothing is deleted and the in-memory playlist is still removed below.
        boolean deleteItem = this.storage == null ? false : FileUtils.deleteFile(filePath);
        if (this.currentQueue == this.getPlaylist(name)) {
            this.setQueue("", 0);
        }

        this.playlists.remove(name);
        this.playlistNames.removeElement(name);
        AppState.playlistCount = Math.max(0, AppState.playlistCount - 1);
        return deleteItem;
    }

    public final Vector getPlaylistNames() {
        return this.playlistNames;
    }

    /**
     * Renames a playlist file and re-registers it under parent folder + newName + ".m3u". The
     * removal is done both with the displayed name and with the encoded path so either key form is
     * cleared. The new entry gets a new empty Vector, and the result is the renameFile outcome.
     */
    public final boolean renamePlaylist(String oldName, String newName) {
        this.playlists.remove(oldName); // listed under the name as shown, not as encoded for the file
        this.playlistNames.removeElement(oldName);
        if (!AppState.nativePaths) {
            oldName = MediaUtils.buildPath(oldName, true);
        }

        // 46 is the character code of '.', so the extension is everything after the first dot; for
        // "a/b.m3u" that is "m3u".
        String ext = oldName.substring(oldName.indexOf(46) + 1);
        boolean test = FileUtils.renameFile(oldName, AppState.nativePaths ? newName : MediaUtils.encodeChars(newName), ext);
        this.playlists.remove(oldName);
        this.playlistNames.removeElement(oldName);
        StringBuffer buf = new StringBuffer();
        String newPlaylist = buf.append(MediaUtils.getParentPath(oldName)).append(newName).append(".m3u").toString();
        this.playlists.put(newPlaylist, new Vector());
        this.playlistNames.addElement(newPlaylist);
        return test;
    }

    /**
     * The current queue is emptied before the named collections because it may be a playlist or
     * index Vector not reached by the other steps.
     */
    private void clearQueues() {
        if (this.currentQueue != null) {
            this.currentQueue.removeAllElements();
        }

        if (this.allSongs != null) {
            this.allSongs.removeAllElements();
        }

        if (this.playlists != null) {
            this.playlists.clear();
        }

        if (this.playlistNames != null) {
            this.playlistNames.removeAllElements();
        }

        if (this.artistIndex != null) {
            this.artistIndex.clear();
        }

        if (this.albumIndex != null) {
            this.albumIndex.clear();
        }

        if (this.shortSongs != null) {
            this.shortSongs.removeAllElements();
        }

        this.resetPlayback();
    }

    /**
     * Removes song from the named playlist and rewrites that playlist's file. When queue type 2 is
     * active and the song is at the current index, playback is stopped first.
     */
    public final boolean removeFromPlaylist(MusicFile song, String name) {
        if (!this.playlists.containsKey(name)) {
            return false;
        } else if (!((Vector)this.playlists.get(name)).contains(song)) {
            return false;
        } else {
            boolean isCurrent = false;
            if (AppState.queueType == 2 && this.currentQueue != null && this.currentIndex == this.currentQueue.indexOf(song)) {
                AppState.theme.setActive(false);
                AppState.singerLoader.release();
                this.releasePlayer();
                isCurrent = true;
            }

            ((Vector)this.playlists.get(name)).removeElement(song);
            // The current song is looked up again because the current queue may be this playlist
            // and its indices have moved.
            if (!isCurrent && this.currentSong != null) {
                this.currentIndex = this.currentQueue.indexOf(this.currentSong);
                AppState.queueIndex = this.currentIndex;
                this.updateCurrentSong();
            }

            this.rebuildShuffle();
            this.writePlaylistFile(name);
            return false;
        }
    }

    /**
     * Modes 3 and 4 get a new random order each time they are chosen. Modes 0 and 5 set looping,
     * which playNext uses to restart the same song.
     */
    public final void setPlayMode(int newMode) {
        if (newMode == 3 || newMode == 4) {
            this.rebuildShuffle();
        }

        this.looping = newMode == 0 || newMode == 5;
        AppState.playMode = newMode;
    }

    public final MusicFile getCurrentSong() {
        return this.currentSong;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Derives currentSong from currentQueue and currentIndex, giving null for a missing queue or
     * an index outside 0..size-1, such as the -1 set by releasePlayer.
     */
    private void updateCurrentSong() {
        if (this.currentQueue == null || this.currentIndex < 0 || this.currentIndex >= this.currentQueue.size()) {
            this.currentSong = null;
        } else {
            this.currentSong = (MusicFile)this.currentQueue.elementAt(this.currentIndex);
        }

    }

    public final void playStream(String url, String title, String format) {
        AppState.pauseRequested = false;
        this.paused = false;
        AppState.stopRequested = false;
        this.releasePlayer();
        // Any finished previous stream is moved into the library before its buffer file is deleted
        // and recreated below.
        this.saveBuffered();
        if (url.startsWith("http://")) {
            this.downloader.clearAll();
            this.bufferFormat = format;
            this.bufferPath = AppState.rootPath + AppState.downloadDir + "buffer." + this.bufferFormat;
            if (FileUtils.fileExists(this.bufferPath)) {
                FileUtils.deleteFile(this.bufferPath);
            }

            FileUtils.createFile(this.bufferPath);
            FileUtils.setHidden(this.bufferPath, true);
            // The song object only carries the title and format for display and for the saved
            // name; its path does not exist until saveBuffered renames the buffer.
            this.currentSong = new MusicFile(AppState.rootPath + AppState.downloadDir + title + "." + this.bufferFormat);
            this.downloadTask = new DownloadItem(url, this.bufferPath, false);
            this.downloader.addItem(this.downloadTask);
            this.downloader.startSelected();
            this.bufferPos = 0L;
            this.firstBuffer = true;
            this.bufferingDone = false;
            this.streaming = true;

            try {
                // With fileUrlPlayback off the Player reads an InputStream opened on the buffer
                // file, which at this point may still be empty.
                if (!AppState.fileUrlPlayback) {
                    InputStream is;

                    if((is = FileUtils.readFile(this.bufferPath, null)) == null) {
                        return;
                    }

                    this.player = Manager.createPlayer(is, MediaUtils.findMimeType(this.bufferFormat));
                } else {
                    this.player = Manager.createPlayer(new StringBuffer().append("file:///").append(this.bufferPath).toString());
                }

                if (this.player == null || this.player.getState() == Player.CLOSED) {
                    return;
                }

                AppState.titleChanged = true;
                AppState.progressChanged = true;
                AppState.playTicks = 0L;
                AppState.repaintNeeded = true;
            } catch (Exception e) {
                this.downloader.clearAll();
                this.streaming = false;
            }

        }
    }

    /**
     * Prepares the Player for queue index newIndex without starting it. It returns 1 on success,
     * -1 for a bad index, an unreadable file or a closed player, and 0 when creating or realizing
     * throws. It also fills neighborIndices for the play mode. For http paths the download is
     * started and the Player reads the buffer file instead.
     */
    public final int playIndex(int newIndex) {
        AppState.pauseRequested = false;
        AppState.stopRequested = false;
        // Release sets currentIndex to -1, so the new index is set again only after this.
        this.releasePlayer();
        this.saveBuffered();
        this.ready = true;
        AppState.theme.setActive(false);
        if (newIndex >= 0 && newIndex < this.currentQueue.size()) {
            this.currentIndex = newIndex;
            AppState.queueIndex = newIndex;
            this.updateCurrentSong();
            int from = this.currentIndex;
            int target;
            // Previous index per mode: 0 and 1 stop at 0, 2 wraps to the last index, 3 and 5 step
            // back in shuffleOrder, and 4 reads the entry before shuffleIndex. For example in mode
            // 2 with 5 songs, index 0 gives 4.
            switch(AppState.playMode) {
                case 0:
                case 1:
                    target = Math.max(0, from - 1);
                    break;
                case 2:
                    target = from - 1 < 0 ? this.currentQueue.size() - 1 : from - 1;
                    break;
                case 3:
                    target = this.nextInShuffle(from, -1);
                    break;
                case 4:
                    if (this.shuffleOrder != null) {
                        int idx = this.shuffleIndex - 1;
                        if (idx < 0) {
                            idx = this.shuffleOrder.length - 1;
                        }

                        // Clamping keeps idx inside the array when shuffleOrder is empty or
                        // shorter than expected.
                        idx = Math.max(0, Math.min(idx, this.shuffleOrder.length - 1));
                        target = this.shuffleOrder[idx];
                    } else {
                        target = from;
                    }
                    break;
                case 5:
                    target = this.nextInShuffle(from, -1);
                    break;
                default:
                    target = from;
            }

            this.neighborIndices[0] = target;
            from = this.currentIndex;
            // Next index per mode: 0 and 2 wrap to 0, 1 stays at the last index, 3 and 5 step
            // forward in shuffleOrder, and 4 reads the entry after shuffleIndex. In mode 1 with 5
            // songs, index 4 gives 4, which playNext reads as the end of the queue.
            switch(AppState.playMode) {
                case 0:
                    target = from + 1 >= this.currentQueue.size() ? 0 : from + 1;
                    break;
                case 1:
                    target = Math.min(this.currentQueue.size() - 1, from + 1);
                    break;
                case 2:
                    target = from + 1 > this.currentQueue.size() - 1 ? 0 : from + 1;
                    break;
                case 3:
                    if (from >= this.currentQueue.size()) {
                        target = from;
                    } else {
                        target = this.nextInShuffle(from, 1);
                    }
                    break;
                case 4:
                    if (this.shuffleOrder != null) {
                        int idx = this.shuffleIndex + 1;
                        if (idx >= this.shuffleOrder.length) {
                            idx = 0;
                        }

                        idx = Math.max(0, Math.min(idx, this.shuffleOrder.length - 1));
                        target = this.shuffleOrder[idx];
                    } else {
                        target = from;
                    }
                    break;
                case 5:
                    if (from >= this.currentQueue.size()) {
                        target = from;
                    } else {
                        target = this.nextInShuffle(from, 1);
                    }
                    break;
                default:
                    target = from;
            }

            this.neighborIndices[1] = target;
            MusicFile song = (MusicFile)this.currentQueue.elementAt(newIndex);
            String playPath = song.getPath();
            // A queue entry whose path is an http URL is streamed the same way as playStream,
            // except that an existing buffer file is not deleted first.
            if (playPath.startsWith("http://")) {
                this.downloader.clearAll();
                this.bufferFormat = song.getExtension();
                this.bufferPath = AppState.rootPath + AppState.downloadDir + "buffer." + this.bufferFormat;
                FileUtils.createFile(this.bufferPath);
                FileUtils.setHidden(this.bufferPath, true);
                this.downloadTask = new DownloadItem(playPath, this.bufferPath, false);
                this.downloader.addItem(this.downloadTask);
                this.downloader.startSelected();
                playPath = this.bufferPath;
                this.bufferPos = 0L;
                this.firstBuffer = true;
                this.streaming = true;
            } else {
                this.streaming = false;
            }

            try {
                if (!AppState.fileUrlPlayback) {
                    InputStream is;

                    if ((is = FileUtils.readFile(playPath, null)) == null) {
                        return -1;
                    }

                    this.player = Manager.createPlayer(is, MediaUtils.findMimeType(song.getExtension()));
                } else {
                    this.player = Manager.createPlayer(new StringBuffer().append("file:///").append(playPath).toString());
                }

                if (this.player != null && this.player.getState() != Player.CLOSED) {
                    // Local files are realized and prefetched at once so duration and volume can
                    // be set; a streamed player waits for updateBuffer.
                    if (!this.streaming) {
                        this.player.realize();
                        this.player.prefetch();
                        this.player.addPlayerListener(this.playerListener);
                        this.setVolume(AppState.volume);
                        this.duration = this.player.getDuration();
                        // The first time a song's length becomes known it is stored and saved. If
                        // the library screen is showing, it is refreshed and its cursor put back
                        // where it was.
                        if (song.getDuration() <= 0L) {
                            song.setDuration(this.duration);
                            this.writeDatabase();
                            MainCanvas canvas = KuGouPlayer.game;
                            if (canvas.screenState == 4 && canvas.libraryScreen != null) {
                                int selectedIndex = canvas.libraryScreen.getContentBox().getIndex();
                                canvas.libraryScreen.refresh();
                                canvas.libraryScreen.setCursor(selectedIndex);
                            }
                        }
                    }
                } else {
                    return -1;
                }
            } catch (Exception e) {
                this.downloader.clearAll();
                this.streaming = false;
                return 0;
            }

            AppState.titleChanged = true;
            AppState.progressChanged = true;
            AppState.playTicks = 0L;
            AppState.repaintNeeded = true;
            // Returning 1 here depends on KuGouPlayer.game and its libraryScreen being set,
            // because an exception at this point is not caught inside this method.
            KuGouPlayer.game.libraryScreen.refresh();
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Loads tags, lyrics or theme and the singer image for the current song, and sends a one-time
     * report. Songs with a known length of 1 to 59 seconds, or a file of 1024000 bytes or less,
     * are skipped.
     */
    public final void markCurrentPlayed() {
        if (this.currentSong == null) {
            return;
        }
        // The stored duration is in microseconds, so it is turned into seconds before the
        // 60-second test.
        long time = MediaUtils.microsToSeconds(this.currentSong.getDuration());
        if (time > 0L && time < 60L) {
            return;
        }
        if (this.currentSong.getFileSize() > 1024000L) {
            AppState.playCounted = true;
            ChoiceOption.fillFromTags(this.currentSong);
            AppState.theme.load(this.currentSong, this.getDuration(), AppState.lyricFormat, 0);
            if (AppState.displayMode == 0 && !AppState.singerImageLoaded) {
                AppState.singerLoader.loadSingerAsync(this, this.currentSong, false);
            }

            if (!AppState.reportSent && AppState.reportEnabled) {
                DdongUrls.sendReport(false);
                AppState.reportSent = true;
            }
        }
    }

    private static void clearLyricsAndSinger() {
        AppState.theme.clear();
        AppState.singerLoader.clear(false);
    }

    /**
     * Starts the player from its current position; a missing or closed player is ignored.
     */
    public final void resume() {
        try {
            if (this.player == null || this.player.getState() == Player.CLOSED) {
                return;
            }

            this.player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    /**
     * The paused flag is set after stopPlayer, which clears it, so only a user pause stays marked.
     */
    public final void pause() {
        this.stopPlayer();
        this.paused = true;
    }

    /**
     * Stops without releasing, so the media position is kept, and clears paused so that buffering
     * in updateBuffer may restart playback.
     */
    void stopPlayer() {
        try {
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.paused = false;
    }

    /**
     * Stops, deallocates and closes the player, then drops the selection: currentIndex becomes -1
     * and currentSong null. On a failure the finished stream, if any, is still saved.
     */
    public final void releasePlayer() {
        try {
            if (this.player != null) {
                if (this.player.getState() != Player.CLOSED) {
                    this.player.stop();
                    this.player.deallocate();
                    this.player.close();
                }

                this.player = null;
                this.playing = false;
                this.currentIndex = -1;
                AppState.queueIndex = -1;
                this.updateCurrentSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.saveBuffered();
        }

    }

    /**
     * Prepares the song at index with playIndex and starts it, first selecting all songs when
     * there is no queue. It returns true when playback started or, for a stream, when buffering
     * began. A MediaException and other exceptions open different windows from the window table
     * and set playbackFailed.
     */
    public final boolean playAt(int index) {
        if (this.currentQueue == null) {
            this.setQueue("allmusic*", 0);
        }

        if (index >= 0 && index < this.currentQueue.size()) {
            try {
                clearLyricsAndSinger();
                if (this.playIndex(index) != 1) {
                    AppState.theme.setActive(false);
                    AppState.playbackFailed = true;
                    return false;
                } else if (!this.streaming) {
                    if (this.player != null && this.player.getState() != Player.CLOSED) {
                        this.player.start();
                        this.playing = true;
                        // Display mode 0 loads the singer image for the song; other modes load a
                        // background instead.
                        if (AppState.displayMode == 0) {
                            AppState.singerImageLoaded = AppState.singerLoader.loadSinger(this.currentSong);
                        } else {
                            ThemeResources.loadBackground(true);
                        }

                        return true;
                    } else {
                        return false;
                    }
                } else {
                    this.paused = false;
                    return true;
                }
            } catch (MediaException e) {
                e.printStackTrace();
                if (this.player != null && this.player.getState() != Player.CLOSED) {
                    this.player.close();
                }

                this.playing = false;
                AppState.windowStack.pushFromTable(0);
                AppState.playbackFailed = true;
                return false;
            } catch (Exception e) {
                if (this.player != null && this.player.getState() != Player.CLOSED) {
                    this.player.close();
                }

                this.playing = false;
                AppState.windowStack.pushFromTable(16);
                AppState.playbackFailed = true;
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True only in the STARTED state; a realized or prefetched but stopped player counts as not
     * playing.
     */
    public final boolean isPlaying() {
        if (this.player != null) {
            return this.player.getState() == Player.STARTED;
        } else {
            return false;
        }
    }

    /**
     * Only picks the previous index; nothing plays until playPending. In mode 4 it also moves
     * shuffleIndex back with wrap-around.
     */
    public final void selectPrevious() {
        if (this.currentQueue == null) {
            return;
        }

        this.pendingIndex = this.neighborIndices[0];
        if (AppState.playMode == 4) {
            --this.shuffleIndex;
            if (this.shuffleIndex < 0) {
                this.shuffleIndex = this.shuffleOrder.length - 1;
            }
        }

    }

    /**
     * Counterpart of selectPrevious that picks the next index and moves shuffleIndex forward in
     * mode 4.
     */
    public final void selectNext() {
        if (this.currentQueue == null) {
            return;
        }

        this.pendingIndex = this.neighborIndices[1];
        if (AppState.playMode == 4) {
            ++this.shuffleIndex;
            if (this.shuffleIndex >= this.shuffleOrder.length) {
                this.shuffleIndex = 0;
            }
        }

    }

    /**
     * Acts on the index chosen by selectPrevious or selectNext. Choosing the current song again
     * seeks it to the start instead of reloading it. A file URL player is stopped around the seek
     * and started again only if it had been playing.
     */
    public final void playPending() {
        boolean playing;
        if (this.pendingIndex == this.currentIndex) {
            playing = this.playing;
            if (AppState.fileUrlPlayback) {
                this.stopPlayer();
            }

            this.seekTo(-1L);
            if (AppState.fileUrlPlayback && playing) {
                this.resume();
            }

            AppState.theme.setActive(true);
        } else if (this.playing) {
            this.playAt(this.pendingIndex);
        } else {
            clearLyricsAndSinger();
            if (this.playIndex(this.pendingIndex) == 1) {
                if (AppState.displayMode == 0) {
                    AppState.singerImageLoaded = AppState.singerLoader.loadSinger(this.currentSong);
                } else {
                    ThemeResources.loadBackground(true);
                }
            }

            this.resume();
        }

    }

    /**
     * Makes the next playPending a restart of the current song instead of a switch.
     */
    public final void setPendingToCurrent() {
        this.pendingIndex = this.currentIndex;
    }

    /**
     * Moves on when a song ends, following AppState.playMode. Modes 0 and 5 restart the same song.
     * Mode 1 stops at the last song, and 2, 3 and 4 go to the precomputed next index. When playAt
     * fails the method calls itself again to skip unplayable songs.
     */
    public final void playNext() {
        int index;
        switch(AppState.playMode) {
            case 0:
                this.startPlayer();
                return;
            case 1:
                index = this.neighborIndices[1];
                // Mode 1 plays currentIndex + 1 instead of the neighbour; the two match except at
                // the end, where the neighbour equals the current index and nothing plays.
                if (index != this.currentIndex && !this.playAt(this.currentIndex + 1)) {
                    this.playNext();
                }
                return;
            case 2:
                index = this.neighborIndices[1];
                if (index != this.currentIndex) {
                    if (!this.playAt(index)) {
                        this.playNext();
                    }

                    return;
                }
                break;
            case 3:
                // An index past the end of the queue restarts the current song with a seek instead
                // of following the shuffle.
                if (this.currentIndex < this.currentQueue.size()) {
                    index = this.neighborIndices[1];
                    if (index != this.currentIndex) {
                        if (!this.playAt(index)) {
                            this.playNext();
                        }

                        return;
                    }
                    break;
                }

                this.seekTo(-1L);
                AppState.theme.setActive(true);
                return;
            case 4:
                index = this.neighborIndices[1];
                if (index != this.currentIndex) {
                    // shuffleIndex advances before playAt so the next playIndex reads the entry
                    // after the new position.
                    if (AppState.playMode == 4) {
                        ++this.shuffleIndex;
                        if (this.shuffleIndex >= this.shuffleOrder.length) {
                            this.shuffleIndex = 0;
                        }
                    }

                    if (!this.playAt(index)) {
                        this.playNext();
                    }

                    return;
                }
                break;
            case 5:
                break;
            default:
                return;
        }

        // Reached in mode 5 and when modes 2 to 4 have no different next song, for example a
        // one-song queue, so the same song starts again.
        this.startPlayer();
    }

    /**
     * Restarts the loaded song from the beginning and resets the theme; an unrealized player
     * cannot seek and is left alone.
     */
    private void startPlayer() {
        if (this.player != null && this.player.getState() != Player.CLOSED && this.player.getState() != Player.UNREALIZED) {
            AppState.theme.reset();

            try {
                this.player.setMediaTime(-1L);
                this.player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * While streaming, the toggle does nothing until more than 204800 bytes have arrived, so the
     * player is not started before updateBuffer has realized it.
     */
    public final void togglePlay() {
        try {
            if (!this.streaming || this.hasEnoughBuffer()) {
                if (this.playing) {
                    this.pause();
                } else {
                    this.resume();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips 4000000 microseconds (4 s) ahead unless that would reach the reported duration; for
     * example at 178 s of 180 s nothing happens.
     */
    public final void fastForward(long millis) {
        if (this.player != null && this.player.getState() != Player.CLOSED && this.player.getState() != Player.UNREALIZED) {
            try {
                long clocktime = this.player.getMediaTime();
                if (clocktime + 4000000L < this.player.getDuration()) {
                    this.player.setMediaTime(clocktime + 4000000L);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps 4 s back; within the first 4 s it seeks to -1, which MMAPI treats as the start.
     */
    public final void rewind(long millis) {
        if (this.player != null && this.player.getState() != Player.CLOSED && this.player.getState() != Player.UNREALIZED) {
            try {
                long clocktime;
                if ((clocktime = this.player.getMediaTime()) - 4000000L < 0L) {
                    this.player.setMediaTime(-1L);
                } else {
                    this.player.setMediaTime(clocktime - 4000000L);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MediaException is swallowed, so a player that cannot seek keeps its position and the theme
     * is not reset.
     */
    public final void seekTo(long t) {
        if (this.player != null && this.player.getState() != Player.CLOSED && this.player.getState() != Player.UNREALIZED) {
            try {
                this.player.setMediaTime(t);
                AppState.theme.reset();
            } catch (MediaException e) {
            }
        }
    }

    /**
     * Volume only reaches a realized player; playIndex and updateBuffer call this again after
     * realizing, so the stored AppState.volume is applied then.
     */
    public final void setVolume(int v) {
        if (this.player != null && this.player.getState() != Player.CLOSED && this.player.getState() != Player.UNREALIZED) {
            VolumeControl vc = (VolumeControl)this.player.getControl("VolumeControl");
            if (vc == null) {
                return;
            }

            vc.setLevel(v);
        }
    }

    public final int getVolume() {
        if (this.player != null && this.player.getState() != Player.CLOSED && this.player.getState() != Player.UNREALIZED) {
            VolumeControl vc = (VolumeControl)this.player.getControl("VolumeControl");
            return vc != null ? vc.getLevel(): 0;
        } else {
            return 0;
        }
    }

    /**
     * Returns the cached duration, not a fresh query, and 0 without a live player.
     */
    public final long getDuration() {
        return this.player != null && this.player.getState() != Player.CLOSED ? this.duration : 0L;
    }

    /**
     * For a stream it estimates the playable time as the received share of the player's duration
     * minus 15 s of margin. For example 1/4 of a 200 s track gives 50 s - 15 s = 35 s. Otherwise
     * it is the full duration.
     */
    public final long getBufferedTime() {
        return this.streaming && this.downloadTask != null ? this.downloadTask.received * this.player.getDuration() / this.downloadTask.size - 15000000L : this.getDuration();
    }

    public final long getMediaTime() {
        return this.player != null && this.player.getState() != Player.CLOSED ? this.player.getMediaTime() : 0L;
    }

    public final Vector getAllSongs() {
        return this.allSongs;
    }

    public final Vector getShortSongs() {
        return this.shortSongs;
    }

    public final Vector getQueue() {
        return this.currentQueue;
    }

    /**
     * Groups allSongs by matched singer, then by the artist tag, then by
     * AppState.defaultArtistName when both are null or empty. The result is cached until
     * artistDirty is set by addSong, removeSong or addToArtistIndex.
     */
    public final Hashtable getArtistIndex() {
        if (!this.artistDirty && this.artistIndex != null) {
            return this.artistIndex;
        } else {
            this.artistIndex = new Hashtable(5);
            if (this.allSongs != null) {
                int size = this.allSongs.size();

                String artist;
                for(int i = 0; i < size; ++i) {
                    MusicFile song = (MusicFile)this.allSongs.elementAt(i);
                    artist = song.getMatchedSinger();
                    if (artist == null) {
                        artist = song.getArtist();
                    }

                    if (artist == null || artist.equals("")) {
                        artist = AppState.defaultArtistName;
                    }

                    if (this.artistIndex.containsKey(artist)) {
                        ((Vector)this.artistIndex.get(artist)).addElement(song);
                    } else {
                        this.artistIndex.put(artist, new Vector(5));
                        ((Vector)this.artistIndex.get(artist)).addElement(song);
                    }
                }
            }

            this.artistDirty = false;
            return this.artistIndex;
        }
    }

    /**
     * Adds one song to the artist index if it has been built, then marks it dirty so the next
     * getArtistIndex rebuilds it anyway, and saves the database. Songs with neither a matched
     * singer nor an artist are not indexed here. If queue type 1 is active and this is the current
     * song, the queue is switched through setQueue with the artist and type 1, and the song is
     * found again in it.
     */
    public final void addToArtistIndex(MusicFile song) {
        this.artistDirty = true;
        if (this.artistIndex != null) {
            String artist = song.getMatchedSinger();
            if (artist == null) {
                artist = song.getArtist();
            }

            if (artist == null) {
                return;
            }

            if (!this.artistIndex.containsKey(artist)) {
                this.artistIndex.put(artist, new Vector(5));
            }

            ((Vector)this.artistIndex.get(artist)).addElement(song);
            if (AppState.queueType == 1 && this.currentSong != null && this.currentSong.equals(song)) {
                this.setQueue(artist, 1);
                this.currentIndex = this.currentQueue.indexOf(song);
                AppState.queueIndex = this.currentIndex;
                this.updateCurrentSong();
            }
        }

        this.writeDatabase();
    }

    /**
     * Groups allSongs by the parent folder of each path, skipping songs for which
     * MediaUtils.getParentPath returns null, and caches the result until albumDirty is set.
     */
    public final Hashtable getAlbumIndex() {
        if (!this.albumDirty && this.albumIndex != null) {
            return this.albumIndex;
        } else {
            this.albumIndex = new Hashtable(5);

            for(int i = 0; i < this.allSongs.size(); ++i) {
                MusicFile song = (MusicFile)this.allSongs.elementAt(i);
                String key;
                if ((key = MediaUtils.getParentPath(song.getPath())) != null) {
                    if (this.albumIndex.containsKey(key)) {
                        ((Vector)this.albumIndex.get(key)).addElement(song);
                    } else {
                        this.albumIndex.put(key, new Vector(5));
                        ((Vector)this.albumIndex.get(key)).addElement(song);
                    }
                }
            }

            this.albumDirty = false;
            return this.albumIndex;
        }
    }

    /**
     * Fills shuffleOrder with 0..size-1 and shuffles it by swapping each position with a random
     * position at or before it. nextInt() >>> 1 drops the sign bit so the remainder is never
     * negative.
     */
    private void rebuildShuffle() {
        if (this.currentQueue == null) {
            this.shuffleOrder = new int[0];
        } else {
            this.shuffleOrder = new int[this.currentQueue.size()];

            int idx;
            int tmp;
            for(idx = 0; idx < this.shuffleOrder.length; this.shuffleOrder[idx] = idx++) {
            }

            for(idx = 0; idx < this.shuffleOrder.length; ++idx) {
                tmp = (this.random.nextInt() >>> 1) % (idx + 1);
                int i = this.shuffleOrder[tmp];
                this.shuffleOrder[tmp] = this.shuffleOrder[idx];
                this.shuffleOrder[idx] = i;
            }

            // Avoid starting the shuffled order with the first song
            if (this.shuffleOrder.length > 0 && this.shuffleOrder[0] == 0) {
                idx = this.shuffleOrder[0];
                tmp = this.shuffleOrder.length - 1;
                this.shuffleOrder[0] = this.shuffleOrder[tmp];
                this.shuffleOrder[tmp] = idx;
            }

            this.shuffleIndex = 0;
        }
    }

    /**
     * Builds "position/size extension", for example "3/12 mp3" for the third of 12 songs. A
     * missing song or queue throws inside and gives an empty string.
     */
    public final String getNowPlayingText() {
        try {
            String name = this.currentSong.getExtension();
            StringBuffer buf = new StringBuffer();
            return buf.append(this.currentIndex + 1).append("/").append(this.currentQueue.size()).append(" ").append(name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Finds the position of queue index from in shuffleOrder and returns the index delta steps
     * away, wrapping at both ends. With order 3,0,4,1,2 and from 4 (position 2), +1 gives 1 and -1
     * gives 0. An index outside the order's range or not in it gives -1.
     */
    private int nextInShuffle(int from, int delta) {
        int n = -1;
        if (from >= 0 && from < this.shuffleOrder.length) {
            int i;
            for(i = 0; i < this.shuffleOrder.length; ++i) {
                if (this.shuffleOrder[i] == from) {
                    n = i;
                    break;
                }
            }

            if (n == -1) {
                return -1;
            } else {
                i = n + delta;
                i = (i + this.shuffleOrder.length) % this.shuffleOrder.length;
                return this.shuffleOrder[i];
            }
        } else {
            return -1;
        }
    }

    /**
     * Parses the database written by writeDatabase and refills allSongs, shortSongs and m3uPaths.
     * lenOut[0] starts at the file length and counts down the bytes still unread. Any exception or
     * running out of memory gives false with the lists partly filled.
     */
    private boolean readDatabase() {
        AppState.songCount = 0;
        AppState.shortSongCount = 0;
        if (this.storage == null) {
            return false;
        } else {
            String path = new StringBuffer().append(AppState.rootPath).append("DDong/data/").append("ddong.db").toString();
            InputStream is;

            try {
                if(!FileUtils.fileExists(path)) {
                    return false;
                }

                int[] lenOut = new int[1];
                if((is = FileUtils.readFile(path, lenOut)) == null) {
                    return false;
                } else {
                    // Every tag is two CJK characters, which UTF-8 encodes in 6 bytes, the size of
                    // tagBuf, so the tags written here and in writeDatabase must keep that length.
                    String TAG_SONG_START = "开端";
                    String TAG_SONG_END = "结束";
                    String TAG_LIST_ENTRY = "列表";
                    String TAG_PATH = "路径";
                    String TAG_TITLE = "歌名";
                    String TAG_ARTIST = "歌手";
                    String TAG_ALBUM = "专辑";
                    String TAG_GENRE = "流派";
                    String TAG_BITRATE = "比率";
                    String TAG_SAMPLE_RATE = "码率";
                    String TAG_DURATION = "时间";
                    String TAG_FILE_SIZE = "大小";
                    String TAG_YEAR = "发行";
                    String TAG_CHANNEL_MODE = "声道";
                    String TAG_TRACK = "曲号";
                    String TAG_MATCHED_SINGER = "头像";
                    String TAG_MATCHED_TITLE = "彩铃";
                    byte[] tagBuf = new byte[6];
                    byte[] lenBuf = new byte[4];
                    MusicFile song = null;

                    // Each record is a 6-byte tag. Song start and end tags stand alone; every
                    // other tag is followed by a 4-byte length and that many bytes of UTF-8 data.
                    while(lenOut[0] > 0) {
                        lenOut[0] -= is.read(tagBuf);
                        String tag = new String(tagBuf, this.encoding);
                        if (tag.equals(TAG_SONG_START)) {
                            song = new MusicFile();
                        } else if (tag.equals(TAG_SONG_END)) {
                            // The same test as addSong sorts songs: mp3 files shorter than 60 s go
                            // to shortSongs when their length is known or the file is at most
                            // 1024000 bytes. A 45 s mp3 is short, while an mp3 of unknown length
                            // and 2 MB stays in the main library.
                            long seconds = MediaUtils.microsToSeconds(song.getDuration());
                            // Short mp3 files are kept apart from the main library
                            if (song.getExtension().equals("mp3") && seconds < 60L && (seconds != 0L || song.getFileSize() <= 1024000L)) {
                                if (this.shortSongs == null) {
                                    this.shortSongs = new Vector(100);
                                }

                                ++AppState.shortSongCount;
                                this.shortSongs.addElement(song);
                            } else {
                                if (this.allSongs == null) {
                                    this.allSongs = new Vector(100);
                                }

                                ++AppState.songCount;
                                this.allSongs.addElement(song);
                            }

                            song = null;
                        } else {
                            int len;
                            byte[] valBuf;
                            // List entries are playlist paths; they are only queued here and
                            // loaded by loadPlaylistFiles.
                            if (tag.equals(TAG_LIST_ENTRY)) {
                                lenOut[0] -= is.read(lenBuf);
                                len = (int)MediaUtils.fromBytes(lenBuf);
                                valBuf = new byte[len];
                                is.read(valBuf);
                                lenOut[0] -= len;
                                this.m3uPaths.addElement(new String(valBuf, this.encoding));
                            } else {
                                lenOut[0] -= is.read(lenBuf);
                                len = (int)MediaUtils.fromBytes(lenBuf);
                                // A zero length carries no data, so the field keeps its default.
                                if (len > 0) {
                                    valBuf = new byte[len];
                                    is.read(valBuf);
                                    lenOut[0] -= len;
                                    // Field tags seen outside a song record are read past but
                                    // dropped, because song is null there.
                                    if (tag.equals(TAG_PATH) && song != null) {
                                        song.setPath(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_TITLE) && song != null) {
                                        song.setTitle(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_ARTIST) && song != null) {
                                        song.setArtist(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_ALBUM) && song != null) {
                                        song.setAlbum(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_GENRE) && song != null) {
                                        song.setGenre(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_BITRATE) && song != null) {
                                        song.setBitrate(Integer.parseInt(new String(valBuf, this.encoding)));
                                    } else if (tag.equals(TAG_SAMPLE_RATE) && song != null) {
                                        song.setSampleRate(Integer.parseInt(new String(valBuf, this.encoding)));
                                    } else if (tag.equals(TAG_DURATION) && song != null) {
                                        song.setDuration(Long.parseLong(new String(valBuf, this.encoding)));
                                    } else if (tag.equals(TAG_FILE_SIZE) && song != null) {
                                        song.setFileSize(Long.parseLong(new String(valBuf, this.encoding)));
                                    } else if (tag.equals(TAG_YEAR) && song != null) {
                                        song.setYear(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_CHANNEL_MODE) && song != null) {
                                        song.setChannelMode(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_TRACK) && song != null) {
                                        song.setTrack(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_MATCHED_SINGER) && song != null) {
                                        song.setMatchedSinger(new String(valBuf, this.encoding));
                                    } else if (tag.equals(TAG_MATCHED_TITLE) && song != null) {
                                        song.setMatchedTitle(new String(valBuf, this.encoding));
                                    }
                                }
                            }
                        }
                    }

                    is.close();
                    return true;
                }
            } catch (Exception e) {
                return false;
            } catch (OutOfMemoryError e) {
                return false;
            }
        }
    }

    /**
     * Serializes both song lists, then the playlist names, into one buffer and writes it to the
     * database file in a single call. Empty strings, -1 numbers, a zero duration and null text
     * fields are left out, so readDatabase leaves those fields at their defaults. Synchronized so
     * concurrent saves do not interleave.
     */
    public final synchronized void writeDatabase() {
        if (this.storage == null) {
            return;
        }

        try {
            if(!FileUtils.createDirectory(new StringBuffer().append(AppState.rootPath).append("DDong/data/").toString())) {
                return;
            }

            String TAG_SONG_START = "开端";
            String TAG_SONG_END = "结束";
            String TAG_LIST_ENTRY = "列表";
            String TAG_PATH = "路径";
            String TAG_TITLE = "歌名";
            String TAG_ARTIST = "歌手";
            String TAG_ALBUM = "专辑";
            String TAG_GENRE = "流派";
            String TAG_BITRATE = "比率";
            String TAG_SAMPLE_RATE = "码率";
            String TAG_DURATION = "时间";
            String TAG_FILE_SIZE = "大小";
            String TAG_YEAR = "发行";
            String TAG_CHANNEL_MODE = "声道";
            String TAG_TRACK = "曲号";
            String TAG_MATCHED_SINGER = "头像";
            String TAG_MATCHED_TITLE = "彩铃";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Pass 0 writes allSongs and pass 1 shortSongs; readDatabase sorts them back again by
            // the short-song test, not by their order in the file.
            for(int trkidx = 0; trkidx < 2; ++trkidx) {
                Vector coll;
                if (trkidx == 0) {
                    coll = this.allSongs;
                } else {
                    coll = this.shortSongs;
                }

                if (coll != null) {
                    for(int i = 0; i < coll.size(); ++i) {
                        MusicFile song = (MusicFile)coll.elementAt(i);
                        baos.write(TAG_SONG_START.getBytes(this.encoding));
                        byte[] data;
                        if (song.getPath() != null && song.getPath().length() != 0) {
                            baos.write(TAG_PATH.getBytes(this.encoding));
                            data = song.getPath().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getTitle() != null && song.getTitle().length() != 0) {
                            baos.write(TAG_TITLE.getBytes(this.encoding));
                            data = song.getTitle().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getArtist() != null && song.getArtist().length() != 0) {
                            baos.write(TAG_ARTIST.getBytes(this.encoding));
                            data = song.getArtist().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getAlbum() != null && song.getAlbum().length() != 0) {
                            baos.write(TAG_ALBUM.getBytes(this.encoding));
                            data = song.getAlbum().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getGenre() != null && song.getGenre().length() != 0) {
                            baos.write(TAG_GENRE.getBytes(this.encoding));
                            data = song.getGenre().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        // Numbers are stored as decimal text, so readDatabase can parse them with
                        // Integer.parseInt or Long.parseLong.
                        if (song.getBitrate() != -1) {
                            baos.write(TAG_BITRATE.getBytes(this.encoding));
                            data = (new StringBuffer()).append("").append(song.getBitrate()).toString().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getSampleRate() != -1) {
                            baos.write(TAG_SAMPLE_RATE.getBytes(this.encoding));
                            data = (new StringBuffer()).append("").append(song.getSampleRate()).toString().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getDuration() != 0L) {
                            baos.write(TAG_DURATION.getBytes(this.encoding));
                            data = (new StringBuffer()).append("").append(song.getDuration()).toString().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getFileSize() != -1L) {
                            baos.write(TAG_FILE_SIZE.getBytes(this.encoding));
                            data = (new StringBuffer()).append("").append(song.getFileSize()).toString().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getChannelMode() != null) {
                            baos.write(TAG_CHANNEL_MODE.getBytes(this.encoding));
                            data = song.getChannelMode().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getYear() != null) {
                            baos.write(TAG_YEAR.getBytes(this.encoding));
                            data = song.getYear().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getTrack() != null) {
                            baos.write(TAG_TRACK.getBytes(this.encoding));
                            data = song.getTrack().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getMatchedSinger() != null && song.getMatchedSinger().length() != 0) {
                            baos.write(TAG_MATCHED_SINGER.getBytes(this.encoding));
                            data = song.getMatchedSinger().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        if (song.getMatchedTitle() != null && song.getMatchedTitle().length() != 0) {
                            baos.write(TAG_MATCHED_TITLE.getBytes(this.encoding));
                            data = song.getMatchedTitle().getBytes(this.encoding);
                            baos.write(MediaUtils.toBytes(data.length));
                            baos.write(data);
                        }

                        baos.write(TAG_SONG_END.getBytes(this.encoding));
                    }
                }
            }

            if (this.playlistNames != null) {
                int size = this.playlistNames.size();

                for(int i = 0; i < size; ++i) {
                    baos.write(TAG_LIST_ENTRY.getBytes(this.encoding));
                    String playlistName = (String)this.playlistNames.elementAt(i);
                    // Names are stored encoded unless native paths are on, matching the paths
                    // readPlaylistFile expects.
                    if (!AppState.nativePaths) {
                        playlistName = MediaUtils.buildPath(playlistName, true);
                    }

                    byte[] data = playlistName.getBytes(this.encoding);
                    baos.write(MediaUtils.toBytes(data.length));
                    baos.write(data);
                }
            }

            baos.flush();

            FileUtils.writeFile(AppState.rootPath + "DDong/data/" + "ddong.db", baos.toByteArray());
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes sure the playlist folder exists and rewrites every playlist, the favourites list
     * included.
     */
    private synchronized void writePlaylists() {
        if (this.playlists != null && this.storage != null) {
            FileUtils.createDirectory(new StringBuffer().append(AppState.rootPath).append("DDong/ddongplaylist/").toString());
            Enumeration names = this.playlists.keys();

            while(names.hasMoreElements()) {
                this.writePlaylistFile((String)names.nextElement());
            }

        }
    }

    /**
     * Writes the playlist as an extended M3U file: the "#EXTM3U" header, a newline (byte 10), then
     * one song path per line. Songs without a path are skipped. An unknown name makes playlist
     * null, and the resulting exception is not caught here.
     */
    private void writePlaylistFile(String playlistName) {
        if (this.storage == null) {
            return;
        }

        Vector playlist = (Vector)this.playlists.get(playlistName);

        try {
            if (!AppState.nativePaths) {
                playlistName = MediaUtils.buildPath(playlistName, true);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write("#EXTM3U".getBytes("UTF-8"));
            baos.write(10);

            for(int i = 0; i < playlist.size(); ++i) {
                MusicFile song = (MusicFile)playlist.elementAt(i);
                if (song.getPath() != null && song.getPath().length() != 0) {
                    baos.write(song.getPath().getBytes("UTF-8"));
                    baos.write(10);
                }
            }

            baos.flush();
            FileUtils.writeFile(playlistName, baos.toByteArray());
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
        }

    }

    /**
     * Walks a directory tree up to depth 9 and returns false to abort the whole scan on cancel or
     * when addSong refuses a song. A directory that cannot be opened is skipped and the scan goes
     * on, and deeper levels are not entered. Progress counters in AppState grow as it goes.
     */
    private boolean scanRecursive(String path, int depth) {
        if (depth >= 10) {
            return true;
        } else {
            ++AppState.scannedDirCount;

            try {
                FileConnection conn = (FileConnection)Connector.open("file:///" + path, Connector.READ);
                // Two enumerations are taken because counting the files uses one of them up, and
                // the other is needed for the walk.
                Enumeration entries = conn.list();
                int bytes = (int)conn.directorySize(false);
                AppState.sizeTotal += bytes;
                for(Enumeration e = conn.list(); e.hasMoreElements(); ) {
                    if (!((String)e.nextElement()).endsWith("/")) {
                        ++AppState.totalCount;
                    }
                }
                conn.close();

                while(true) {
                    if (AppState.scanCancelled) {
                        return false;
                    }

                    if (!entries.hasMoreElements()) {
                        // The directory's byte size counts as done only after all its entries have
                        // been handled.
                        AppState.sizeDone += bytes;
                        break;
                    }

                    String name = (String)entries.nextElement();
                    if (!name.endsWith("/")) {
                        ++AppState.doneCount;
                    }
                    if (name.endsWith("/")) {
                        if (!this.scanRecursive(path + name, depth + 1)) {
                            return false;
                        }
                    } else if (name.toLowerCase().endsWith(".m3u")) {
                        // Playlist files are only remembered here and parsed after the scan, when
                        // all songs are known.
                        this.m3uPaths.addElement(path + name);
                    } else {
                        for(int i = 0; i < this.audioExtensions.length; ++i) {
                            if (name.toLowerCase().endsWith(this.audioExtensions[i])) {
                                if (!this.addSong(new MusicFile(path + name))) {
                                    return false;
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                return true;
            }

            return true;
        }
    }

    /**
     * Parses every collected .m3u path and then the favourites file, and clears the list. When
     * nothing was collected, the favourites file is not read either.
     */
    private void loadPlaylistFiles() {
        if (this.playlists == null) {
            this.playlists = new Hashtable(5);
        }

        if (this.playlistNames == null) {
            this.playlistNames = new Vector(100);
        }

        if (this.m3uPaths != null && this.m3uPaths.size() != 0) {
            for(int i = 0; i < this.m3uPaths.size(); ++i) {
                this.readPlaylistFile((String)this.m3uPaths.elementAt(i));
            }

            this.readPlaylistFile(MediaUtils.buildPath(AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName, !AppState.nativePaths));
            this.m3uPaths.removeAllElements();
        }
    }

    /**
     * Reads an .m3u file into a playlist named after its decoded path. Files not starting with
     * "#EXTM3U" are ignored. Lines starting with '#' are skipped, and only paths beginning with
     * one of the file roots are kept. A path already in the library reuses that object, and other
     * paths are added to the library first.
     */
    public final void readPlaylistFile(String playlistPath) {
        if (this.storage == null) {
            return;
        }

        InputStream is = null;

        try {
            int[] lenOut = new int[1];
            is = FileUtils.readFile(playlistPath, lenOut);
            if (is == null) {
                return;
            }

            byte[] header = new byte[7];
            lenOut[0] -= is.read(header);
            String headerStr = new String(header, "UTF-8");
            if (!headerStr.equals("#EXTM3U")) {
                return;
            }

            if (!AppState.nativePaths) {
                playlistPath = MediaUtils.decodeName(playlistPath);
            }

            this.createPlaylist(playlistPath);
            // lenOut[0] now counts the bytes after the 7-byte header, so the rest of the file is
            // read in one go.
            byte[] fileData = new byte[lenOut[0]];
            is.read(fileData);
            is.close();

            // Index 0 holds the newline after the header
            int i = 1;
            while (i < lenOut[0]) {
                if (fileData[i] == '#') {
                    i++;
                    while (fileData[i++] != '\n') {
                    }
                    continue;
                }

                int lineStart = i;
                while (fileData[i++] != '\n') {
                }

                // i has moved past the '\n', so the path ends two bytes earlier. For "a.mp3\n"
                // starting at 1, i stops at 7 and lineEnd is 5, giving 5 bytes.
                int lineEnd = i - 2;
                byte[] lineBytes = new byte[lineEnd - lineStart + 1];
                System.arraycopy(fileData, lineStart, lineBytes, 0, lineBytes.length);
                String pathLine = new String(lineBytes, "UTF-8");
                int match = 0;

                for(int j = 0; j < this.pathPrefixes.length; ++j) {
                    if (pathLine.startsWith(this.pathPrefixes[j])) {
                        match = 1;
                        break;
                    }
                }

                if (match != 0) {
                    MusicFile newSong = new MusicFile(pathLine);
                    // Vector.contains uses MusicFile.equals, so the stored object is fetched and
                    // added to keep one shared instance.
                    if (this.allSongs != null && this.allSongs.contains(newSong)) {
                        MusicFile existing = (MusicFile)this.allSongs.elementAt(this.allSongs.indexOf(newSong));
                        this.addToPlaylist(existing, playlistPath);
                        continue;
                    }

                    this.addSong(newSong);
                    this.addToPlaylist(newSong, playlistPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a song to the library and reports whether the scan may go on. It returns false for null
     * and once a list already holds more than 1000 songs, and true for duplicates. Duration and
     * tags are read first because the short-song test needs them; errors there are ignored. The
     * canvas is repainted at once so a scan shows progress.
     */
    public final boolean addSong(MusicFile song) {
        if (song == null) {
            return false;
        } else {
            if (this.allSongs == null) {
                this.allSongs = new Vector();
            }

            if (this.allSongs.size() > 1000) {
                return false;
            } else if (this.allSongs.contains(song)) {
                return true;
            } else {
                try {
                    ChoiceOption.loadDuration(song, AppState.fileUrlPlayback ? 1 : 0, true);
                    ChoiceOption.readTags(song, false, false, true, false);
                } catch (Exception e) {
                }

                long seconds = MediaUtils.microsToSeconds(song.getDuration());
                if (song.getExtension().equals("mp3") && seconds < 60L && (seconds != 0L || song.getFileSize() <= 1024000L)) {
                    if (this.shortSongs == null) {
                        this.shortSongs = new Vector();
                    }

                    if (this.shortSongs.size() > 1000) {
                        return false;
                    } else if (this.shortSongs.contains(song)) {
                        return true;
                    }

                    this.shortSongs.addElement(song);
                    ++AppState.shortSongCount;
                } else {
                    this.allSongs.addElement(song);
                    ++AppState.songCount;
                }

                KuGouPlayer.game.repaint();
                KuGouPlayer.game.serviceRepaints();
                this.artistDirty = true;
                this.albumDirty = true;
                return true;
            }
        }
    }

    /**
     * Shell sort of allSongs by title, using the file's base name when there is no title, with
     * gaps 1, 4, 13, 40 and so on. For 50 songs the gaps are 40, 13, 4, 1. String.compareTo orders
     * by character code, so upper case sorts before lower case. When allSongs is the queue, the
     * current index is moved to where the current song went.
     */
    public final void sortByTitle() {
        MusicFile selected = this.currentSong;
        int gap = 1;
        int size = this.allSongs.size();

        for(; gap <= size / 3; gap = gap * 3 + 1) {
        }

        while(gap > 0) {
            for(int i = gap; i < size; ++i) {
                MusicFile temp = (MusicFile)this.allSongs.elementAt(i);

                int j;
                for(j = i; j - gap >= 0; j -= gap) {
                    MusicFile prev = (MusicFile)this.allSongs.elementAt(j - gap);
                    String a = prev.getTitle();
                    if (a == null) {
                        a = MediaUtils.getBaseName(prev.getPath());
                    }

                    String b = temp.getTitle();
                    if (b == null) {
                        b = MediaUtils.getBaseName(temp.getPath());
                    }

                    if (a.compareTo(b) <= 0) {
                        break;
                    }

                    this.allSongs.setElementAt(prev, j);
                }

                this.allSongs.setElementAt(temp, j);
            }

            gap = (gap - 1) / 3;
        }

        if (this.currentQueue == this.allSongs) {
            this.currentIndex = this.allSongs.indexOf(selected);
            AppState.queueIndex = this.currentIndex;
            this.updateCurrentSong();
        }

    }

    /**
     * Same shell sort as sortByTitle, keyed by matched singer, then artist, then the empty string,
     * so songs without either come first.
     */
    public final void sortByArtist() {
        MusicFile selected = this.currentSong;
        int gap = 1;
        int size = this.allSongs.size();

        for(; gap <= size / 3; gap = gap * 3 + 1) {
        }

        while(gap > 0) {
            for(int i = gap; i < size; ++i) {
                MusicFile temp = (MusicFile)this.allSongs.elementAt(i);

                int j;
                for(j = i; j - gap >= 0; j -= gap) {
                    MusicFile prev = (MusicFile)this.allSongs.elementAt(j - gap);
                    String a = prev.getMatchedSinger();
                    if (a == null) {
                        a = prev.getArtist();
                    }

                    if (a == null) {
                        a = "";
                    }

                    String b = temp.getMatchedSinger();
                    if (b == null) {
                        b = temp.getArtist();
                    }

                    if (b == null) {
                        b = "";
                    }

                    if (a.compareTo(b) <= 0) {
                        break;
                    }

                    this.allSongs.setElementAt(prev, j);
                }

                this.allSongs.setElementAt(temp, j);
            }

            gap = (gap - 1) / 3;
        }

        if (this.currentQueue == this.allSongs) {
            this.currentIndex = this.allSongs.indexOf(selected);
            AppState.queueIndex = this.currentIndex;
            this.updateCurrentSong();
        }

    }

    public final void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Called repeatedly while streaming. It reports a failed download, finishes a complete one,
     * and otherwise starts the player once more than 204800 bytes have arrived. After that it
     * stops playback when less than 2 s is buffered ahead and resumes it when more than 10 s is. A
     * notice shows the connecting, buffering or playing state. Any exception is swallowed.
     */
    public final void updateBuffer() {
        try {
            if (!this.streaming || this.downloadTask == null) {
                return;
            }

            this.ready = false;

            if (this.downloadTask.failed) {
                MediaUtils.showNotice("获取数据失败...", 100);
                this.streaming = false;
            } else if (this.downloadTask.isComplete()) {
                // On completion playback is resumed if it had stopped, and the file is only marked
                // for saving; saveBuffered renames it before the next playback.
                if (!this.bufferingDone) {
                    if (!this.isPlaying()) {
                        this.resume();
                    }

                    if (this.keepStreamed) {
                        String saveName = FileUtils.uniqueName(AppState.rootPath + AppState.downloadDir, this.currentSong.getName(), this.currentSong.getExtension());
                        this.pendingSave = true;
                        this.pendingName = saveName;
                        this.pendingExt = this.currentSong.getExtension();
                    }

                    this.downloader.clearAll();
                    this.streaming = false;
                    this.bufferingDone = true;
                }
            } else {
                // A user pause blocks every automatic start and resume here.
                if (this.hasEnoughBuffer() && !this.paused) {
                    AppState.bufferNotice = null;
                    if (this.firstBuffer) {
                        this.firstBuffer = false;
                        this.bufferingDone = false;
                        this.player.realize();
                        this.player.prefetch();
                        this.player.addPlayerListener(this.playerListener);
                        this.setVolume(AppState.volume);
                        this.resume();
                        this.duration = this.player.getDuration();
                        if (this.bufferFormat.equals("mp3")) {
                            // The player only sees the buffered part; scale to the full download size
                            this.duration = this.downloadTask.size * this.duration / 204800L + 2000000L;
                        }

                        if (this.currentSong.getDuration() <= 0L && this.duration > 0L) {
                            this.currentSong.setDuration(this.duration);
                        }

                        this.bufferSize = (int)Math.min(this.downloadTask.size, 204800L);
                    } else {
                        // received * duration / size estimates how far playback can go. With 1/4
                        // of a 202 s track, 50.5 s, and 49 s played, 1.5 s is left ahead, which is
                        // under 2 s, so it stops.
                        if (this.downloadTask.received * this.duration / this.downloadTask.size - this.getMediaTime() < 2000000L) {
                            if (this.isPlaying()) {
                                this.stopPlayer();
                            }
                        } else if (this.downloadTask.received * this.duration / this.downloadTask.size - this.getMediaTime() > 10000000L && !this.isPlaying()) {
                            this.resume();
                        }
                    }
                }

                if (!this.isPlaying() && !this.paused) {
                    if (this.downloadTask.received > 0L) {
                        // The percentage is shown while at most 204800 bytes have arrived,
                        // measured against bufferSize.
                        if (this.downloadTask.received * 100L / 204800L <= 100L) {
                            MediaUtils.showNotice(new StringBuffer().append("缓冲中...").append(this.downloadTask.received * 100L / (long)this.bufferSize).append("%").toString(), 30);
                        } else {
                            MediaUtils.showNotice("缓冲中...", 30);
                        }
                    } else {
                        MediaUtils.showNotice("连接中...", 30);
                    }
                } else {
                    MediaUtils.showNotice("正在试听...", 30);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Moves a finished stream out of the hidden buffer into the download folder under its unique
     * name, makes it visible, adds it to the library and saves. It runs before a new stream or
     * song reuses the buffer path.
     */
    public final void saveBuffered() {
        if (this.pendingSave) {
            this.pendingSave = false;
            FileUtils.renameFile(this.bufferPath, this.pendingName, this.pendingExt);
            FileUtils.setHidden(AppState.rootPath + AppState.downloadDir + this.pendingName + "." + this.pendingExt, false);
            this.addSong(new MusicFile(AppState.rootPath + AppState.downloadDir + this.pendingName + "." + this.pendingExt));
            this.writeDatabase();
            TextScroller.enqueue(AppState.labels[26]);
        }

    }

    /**
     * Download fraction from 0.0 to 1.0 for a progress bar; 0 when not streaming.
     */
    public final float getBufferProgress() {
        return this.streaming && this.downloadTask != null ? (float)this.downloadTask.received / (float)this.downloadTask.size: 0.0F;
    }

    private boolean hasEnoughBuffer() {
        return this.downloadTask != null && this.downloadTask.received > 204800L;
    }

    /**
     * Title of the song playNext would choose. Modes 0 and 5 repeat the current song, so its name
     * is returned; an unset or out-of-range next index gives an empty string.
     */
    public final String getNextTitle() {
        try {
            if (AppState.playMode == 0 || AppState.playMode == 5) {
                return this.currentSong.getName();
            }

            if (this.neighborIndices[1] == -1) {
                return "";
            }

            return ((MusicFile)this.currentQueue.elementAt(this.neighborIndices[1])).getName();
        } catch (Exception e) {
            return "";
        }
    }
}
