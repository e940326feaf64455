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
            AppState.statusCode = 3;
            (new StringBuffer()).append(playlistPath).append(AppState.strings[2]).toString();
            PlaylistScreen2.libraryOf(PlaylistNameListener.getOwner(owner)).savePlaylist(playlistPath);
            AppState.statusCode = 0;
            PlaylistNameListener.getOwner(owner).setMode(PlaylistScreen2.previousModeOf(PlaylistNameListener.getOwner(owner)));
            MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u6210\u529f", 40);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        AppState.statusCode = 0;
        PlaylistNameListener.getOwner(owner).setMode(PlaylistScreen2.previousModeOf(PlaylistNameListener.getOwner(owner)));
        MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u5931\u8d25", 40);
    }
}
