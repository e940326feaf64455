package unnamed;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The lyrics engine: finds the saved lyrics of a song or fetches them (LyricsFetchTask),
 * parses them (LyricParser), follows the playing time and draws them.
 */
public final class LyricsEngine {

    static Font lyricFont;

    Thread worker;
    Timer timeoutTimer;
    private final HttpFetcher fetcher = new HttpFetcher();
    private final LyricsXmlParser parser = new LyricsXmlParser();
    private String[] lines;
    private long[] times;
    private int line = -1;
    private long offset;
    private boolean active;

    /**
     * Shows the lyrics of a song: saved ones beside the song or under DDong/lyrics/ first, else fetched.
     *
     * @param mode 0 KRC, 1 LRC, 2 KRC then LRC
     * @param kind 0 automatic, 1 asked for, 2 only save the file, 3 search with edited names
     */
    public final void load(MusicFile song, long duration, int mode, int kind) {
        // Kind 2 keeps the current lyrics and active flag, and only starts a fetch that saves the
        // file.
        if (song == null)
            return;
        if (kind != 2) {
            clear();
            active = true;
            // Kind 3 skips saved files, so the server is always asked with the edited names.
            if (kind != 3 && findSaved(song, mode))
                return;
        }
        worker = new Thread(new LyricsFetchTask(this, song, mode, kind, duration));
        worker.start();
    }

    /**
     * Tries four paths: the first two use krc (lrc when mode is 1), the last two use the other
     * extension; even tries look under DDong/lyrics/, odd tries beside the song.
     */
    private boolean findSaved(MusicFile song, int mode) {
        for (int i = 0; i < 4; i++) {
            String path = MediaUtils.replaceExtension(song.getPath(), (i / 2 == 0) == (mode != 1) ? "krc" : "lrc");
            if (i % 2 == 0)
                path = MediaUtils.rebaseName(path, AppState.rootPath + "DDong/lyrics/");
            if (!AppState.encodePaths)
                path = MediaUtils.buildPath(path, true);
            if (FileUtils.fileExists(path)) {
                applyLyrics(path, ThemeResources.lyricsDefValues[2], 20);
                // A file that fails to parse, or has no lines, does not stop the search.
                if (hasLyrics())
                    return true;
            }
        }
        return false;
    }

    /** Parses a lyrics file and shows it from the start (width and line height are the skin's). */
    final void applyLyrics(String path, int width, int lineHeight) {
        // On failure the previous lines stay. Resetting line to -1 lets the next syncTime pick the
        // line.
        if (LyricParser.loadLyrics(path)) {
            lines = LyricParser.lyricLines;
            times = LyricParser.timestamps;
            line = -1;
            AppState.repaintNeeded = true;
        }
    }

    static HttpFetcher getFetcher(LyricsEngine lyrics) {
        return lyrics.fetcher;
    }

    /** Searches the lyrics server for the song. */
    static LyricsResult fetch(LyricsEngine lyrics, MusicFile song) {
        String singer = song.getMatchedSinger();
        String name = song.getMatchedTitle();
        // The search names are used whenever either matched value is null, so matched and search
        // values are never mixed.
        if (singer == null || name == null) {
            singer = song.searchArtist;
            name = song.searchTitle;
        }
        try {
            InputStream is = lyrics.fetcher.openStream(DdongUrls.buildLyricsUrl(MediaUtils.getBaseName(song.getPath()),
                    singer, name, MediaUtils.microsToSeconds(song.getDuration()), 37300), null, AppState.apnIndex);
            if (is == null)
                return null;
            lyrics.parser.parse(is);
            is.close();
            return lyrics.parser.getResult();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null return and exceptions.
            lyrics.fetcher.close();
        }
    }

    static byte[] toBytes(String text) {
        return text.getBytes();
    }

    /** Drops the lyrics and any fetch under way. */
    public final void clear() {
        // Setting worker to null does not stop a running thread, but it makes isReady true at
        // once.
        worker = null;
        lines = null;
        line = -1;
        offset = 0L;
        fetcher.close();
    }

    /** Finds the current line again at the next time sync (after a seek or a restart). */
    public final void reset() {
        line = -1;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isReady() {
        return worker == null || !worker.isAlive();
    }

    public final boolean hasLyrics() {
        return active && lines != null && lines.length > 0;
    }

    public final long getOffset() {
        return offset;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
        // With line at -1, the next syncTime sees a change and asks for a repaint.
        reset();
    }

    /** Follows the player's media time (microseconds). */
    public final void syncTime(long mediaTime) {
        if (!hasLyrics())
            return;
        // Microseconds to milliseconds, plus the user offset. Example: 12,500,000 µs with offset
        // 300 gives 12,800 ms; with times {0, 10000, 13000} the line becomes 1.
        long ms = mediaTime / 1000L + offset;
        int i = 0;
        // Expects times in ascending order. Before the first timestamp the line is -1.
        while (i < times.length && times[i] <= ms)
            i++;
        if (i - 1 != line) {
            line = i - 1;
            AppState.repaintNeeded = true;
        }
    }

    /** Draws the lines around the current one, centred, the current line in its own colour. */
    public final void draw(int x, int y, int width, int height, int lineHeight, Graphics g, int color, int currentColor) {
        // Callers must have checked hasLyrics, because lines is used without a null check.
        g.setFont(lyricFont != null ? lyricFont : Font.getDefaultFont());
        int rows = height / lineHeight;
        int first = Math.max(line, 0) - rows / 2;
        for (int i = 0; i < rows; i++) {
            if (first + i < 0 || first + i >= lines.length)
                continue;
            g.setColor(first + i == line ? currentColor : color);
            g.drawString(lines[first + i], x + width / 2, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
