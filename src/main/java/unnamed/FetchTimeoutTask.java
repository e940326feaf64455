package unnamed;

import java.util.TimerTask;

final class FetchTimeoutTask extends TimerTask {

    private final LyricsFetchTask owner;

    FetchTimeoutTask(LyricsFetchTask owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        if (LyricsEngine.getFetcher(LyricsFetchTask.getFetcher(owner)) != null)
            LyricsEngine.getFetcher(LyricsFetchTask.getFetcher(owner)).close2();
    }

}
