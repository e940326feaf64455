package unnamed;

final class DeletePlaylistTask implements Runnable
{
    private final LibraryScreen owner;
    private final String playlistName;

    DeletePlaylistTask(LibraryScreen owner, String playlistName)
    {
        this.owner = owner;
        this.playlistName = playlistName;
    }

    public final void run()
    {
        (new StringBuffer()).append(AppState.labels[12]).append(playlistName).append("...").toString();
        owner.library.deletePlaylist(playlistName);
        owner.mainList.removeEntry(owner.mainList.getIndex());
        owner.library.savePlaylist(null);
        AppState.pendingTask = 0;
    }
}
