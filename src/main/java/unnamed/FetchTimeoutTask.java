/*
 * TimerTask that, when it fires, closes the fetcher of the LyricsEngine behind its
 * LyricsFetchTask, reached through static accessors; a null fetcher is left alone.
 */
package unnamed;

import java.util.TimerTask;

final class FetchTimeoutTask extends TimerTask {

    private final LyricsFetchTask owner;

    FetchTimeoutTask(LyricsFetchTask owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        if (LyricsEngine.getFetcher(LyricsFetchTask.getLyrics(owner)) != null)
            LyricsEngine.getFetcher(LyricsFetchTask.getLyrics(owner)).close();
    }

}
