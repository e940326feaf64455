package unnamed;

final class AddSongTask implements Runnable
{
    private final LibraryScreen owner;
    private final String songPath;

    AddSongTask(LibraryScreen owner, String songPath)
    {
        this.owner = owner;
        this.songPath = songPath;
    }

    public final void run()
    {
        try
        {
            AppState.pendingTask = 3;
            (new StringBuffer()).append(songPath).append(AppState.labels[2]).toString();
            owner.library.savePlaylist(songPath);
            AppState.pendingTask = 0;
            owner.setMode(owner.previousMode);
            MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u6210\u529f", 40);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        AppState.pendingTask = 0;
        owner.setMode(owner.previousMode);
        MediaUtils.showNotice("\u6dfb\u52a0\u64cd\u4f5c\u5931\u8d25", 40);
    }
}
