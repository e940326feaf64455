/*
 * Deletes the playlist at playlistPath, removes the main list's currently selected row, saves the
 * library with a null path and finally clears AppState.pendingTask.
 */
package unnamed;

final class DeletePlaylistTask implements Runnable
{
    private final LibraryScreen owner;
    private final String playlistPath;

    DeletePlaylistTask(LibraryScreen owner, String playlistPath)
    {
        this.owner = owner;
        this.playlistPath = playlistPath;
    }

    public final void run()
    {
        owner.library.deletePlaylist(playlistPath);
        // The row removed is the one mainList.getIndex() reports when the task runs.
        owner.mainList.removeEntry(owner.mainList.getIndex());
        owner.library.savePlaylist(null);
        AppState.pendingTask = 0;
    }
}
