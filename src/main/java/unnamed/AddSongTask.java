package unnamed;

final class AddSongTask implements Runnable
{
    private final PlaylistScreen2 owner;
    private final String songPath;

    AddSongTask(PlaylistScreen2 owner, String songPath)
    {
        this.owner = owner;
        this.songPath = songPath;
    }

    public final void run()
    {
        try
        {
            AppState.statusCode = 3;
            (new StringBuffer()).append(songPath).append(AppState.strings[2]).toString();
            PlaylistScreen2.libraryOf(owner).savePlaylist(songPath);
            AppState.statusCode = 0;
            owner.setMode(PlaylistScreen2.previousModeOf(owner));
            MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u6210\u529f", 40);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        AppState.statusCode = 0;
        owner.setMode(PlaylistScreen2.previousModeOf(owner));
        MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u5931\u8d25", 40);
    }
}
