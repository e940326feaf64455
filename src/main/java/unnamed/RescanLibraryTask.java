/*
 * Reloads the owner's library, sets its stackDepth to 1 and refreshes it, then sets
 * AppState.scanFinished.
 */
package unnamed;

final class RescanLibraryTask implements Runnable
{
    private final LibraryScreen owner;

    RescanLibraryTask(LibraryScreen owner)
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
