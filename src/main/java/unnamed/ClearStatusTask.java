package unnamed;

final class ClearStatusTask implements Runnable
{
    private final LibraryScreen owner;

    ClearStatusTask(LibraryScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.library.savePlaylist(null);
        AppState.pendingTask = 0;
    }
}
