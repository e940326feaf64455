/*
 * Runs on its own thread to save the playlist at playlistPath through the LibraryScreen reached
 * via PlaylistNameListener.getOwner, then puts that screen back in its previous mode and shows a
 * notice. AppState.pendingTask holds 3 while the save runs.
 */
package unnamed;

final class AddPlaylistTask implements Runnable
{
    private final PlaylistNameListener owner;
    private final String playlistPath;

    AddPlaylistTask(PlaylistNameListener owner, String playlistPath)
    {
        this.owner = owner;
        this.playlistPath = playlistPath;
    }

    public final void run()
    {
        try
        {
            AppState.pendingTask = 3;
            PlaylistNameListener.getOwner(owner).library.savePlaylist(playlistPath);
            AppState.pendingTask = 0;
            PlaylistNameListener.getOwner(owner).setMode(PlaylistNameListener.getOwner(owner).previousMode);
            MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u6210\u529f", 40);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Reached when a step in the try block throws. pendingTask is still cleared and the mode
        // restored, and a notice with different text from the normal path is shown.
        AppState.pendingTask = 0;
        PlaylistNameListener.getOwner(owner).setMode(PlaylistNameListener.getOwner(owner).previousMode);
        MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u5931\u8d25", 40);
    }
}
