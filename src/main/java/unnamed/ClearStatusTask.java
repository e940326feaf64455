package unnamed;

final class ClearStatusTask implements Runnable
{
    private final PlaylistScreen2 owner;

    ClearStatusTask(PlaylistScreen2 owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.library.savePlaylist(null);
        AppState.pendingTask = 0;
    }
}
