package unnamed;

import java.util.TimerTask;

final class FetchTimeoutTask extends TimerTask {

    private final LyricsFetchTask owner;

    FetchTimeoutTask(LyricsFetchTask owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        if (Theme.getFetcher(LyricsFetchTask.getLyrics(owner)) != null)
            Theme.getFetcher(LyricsFetchTask.getLyrics(owner)).close2();
    }

}
