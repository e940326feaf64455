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
        PlaylistScreen2.libraryOf(owner).savePlaylist(null);
        AppState.statusCode = 0;
    }
}
