package unnamed;

final class ResumePlaybackTask implements Runnable
{
    private final PlaylistScreen2 owner;

    ResumePlaybackTask(PlaylistScreen2 owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.library.reload();
        owner.stackDepth = 1;
        owner.refresh();
        AppState.scanFinished = true;
    }
}
