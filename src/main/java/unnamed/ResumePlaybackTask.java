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
        PlaylistScreen2.libraryOf(owner).reload();
        PlaylistScreen2.resetStackDepth(owner, 1);
        owner.refresh();
        AppState.pageReady = true;
    }
}
