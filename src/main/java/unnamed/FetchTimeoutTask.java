package unnamed;

import java.util.TimerTask;

final class FetchTimeoutTask extends TimerTask {

    private final LyricsFetchTask owner;

    FetchTimeoutTask(LyricsFetchTask owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        if (Theme.getFetcher(LyricsFetchTask.getFetcher(owner)) != null)
            Theme.getFetcher(LyricsFetchTask.getFetcher(owner)).close();
    }

}
