/*
 * When AppState.scanPath is set, this copies the pending A and B values into the state fields and
 * rescans the path. It then resets the owner's stackDepth and refreshes it. scanFinished is set
 * even when no path was given.
 */
package unnamed;

final class ScanFolderTask implements Runnable
{
    private final LibraryScreen owner;

    ScanFolderTask(LibraryScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        if (AppState.scanPath != null)
        {
            AppState.stateA = AppState.pendingA;
            AppState.stateB = AppState.pendingB;
            // With the labels[3] title, the theme and singer loader are cleared and released, then
            // the rescan runs with 0. Any other title rescans with 1.
            if (owner.folderPicker.getTitle().equals(AppState.labels[3]))
            {
                AppState.theme.clear();
                AppState.singerLoader.clear(false);
                AppState.theme.setActive(false);
                AppState.singerLoader.release();
                owner.library.rescanPath(AppState.scanPath, 0);
            } else
            {
                owner.library.rescanPath(AppState.scanPath, 1);
            }
            owner.stackDepth = 1;
            owner.refresh();
        }
        AppState.scanFinished = true;
    }
}
