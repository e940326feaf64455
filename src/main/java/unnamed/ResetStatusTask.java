package unnamed;

final class ResetStatusTask implements Runnable
{
    private final PlaylistScreen2 owner;

    ResetStatusTask(PlaylistScreen2 owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.library.savePlaylist(null);
        AppState.pendingTask = 0;
    }
}
