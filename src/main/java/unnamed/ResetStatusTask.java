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
        PlaylistScreen2.libraryOf(owner).savePlaylist(null);
        AppState.statusCode = 0;
    }
}
