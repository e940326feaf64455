/*
 * Saves the playlist at playlistPath in the owner's library, showing one notice if the save
 * returns and another if it throws, and leaves AppState.pendingTask alone. Either way it restores
 * the owner's previous mode and clears LibraryScreen.selectMode.
 */
package unnamed;

final class AddSongQuietTask implements Runnable
{
    private final LibraryScreen owner;
    private final String playlistPath;

    AddSongQuietTask(LibraryScreen owner, String playlistPath)
    {
        this.owner = owner;
        this.playlistPath = playlistPath;
    }

    public final void run()
    {
        try
        {
            owner.library.savePlaylist(playlistPath);
            MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u6210\u529f", 40);
        }
        catch (Exception _ex)
        {
            MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u5931\u8d25", 40);
        }
        owner.setMode(owner.previousMode);
        LibraryScreen.selectMode = false;
    }
}
