/*
 * Saves the owner's library with a null path, then clears AppState.pendingTask.
 */
package unnamed;

final class SaveLibraryTask implements Runnable
{
    private final LibraryScreen owner;

    SaveLibraryTask(LibraryScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.library.savePlaylist(null);
        AppState.pendingTask = 0;
    }
}
