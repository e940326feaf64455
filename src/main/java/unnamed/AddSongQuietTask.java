package unnamed;

final class AddSongQuietTask implements Runnable
{
    private final LibraryScreen owner;
    private final String songPath;

    AddSongQuietTask(LibraryScreen owner, String songPath)
    {
        this.owner = owner;
        this.songPath = songPath;
    }

    public final void run()
    {
        try
        {
            owner.library.savePlaylist(songPath);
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
