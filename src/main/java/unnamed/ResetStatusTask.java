package unnamed;

final class ResetStatusTask implements Runnable
{
    private final LibraryScreen owner;

    ResetStatusTask(LibraryScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.library.savePlaylist(null);
        AppState.pendingTask = 0;
    }
}
