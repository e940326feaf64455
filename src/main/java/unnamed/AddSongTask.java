/*
 * Runs on its own thread to save the playlist at playlistPath in the owner's library.
 * AppState.pendingTask holds 3 during the save and is reset to 0 afterwards, and then the owner's
 * previous mode is restored and a notice is shown.
 */
package unnamed;

final class AddSongTask implements Runnable
{
    private final LibraryScreen owner;
    private final String playlistPath;

    AddSongTask(LibraryScreen owner, String playlistPath)
    {
        this.owner = owner;
        this.playlistPath = playlistPath;
    }

    public final void run()
    {
        try
        {
            AppState.pendingTask = 3;
            owner.library.savePlaylist(playlistPath);
            AppState.pendingTask = 0;
            owner.setMode(owner.previousMode);
            MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u6210\u529f", 40);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Exception path: the trace is printed and the same reset steps run, so a failed save
        // still leaves pendingTask at 0.
        AppState.pendingTask = 0;
        owner.setMode(owner.previousMode);
        MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u5931\u8d25", 40);
    }
}
