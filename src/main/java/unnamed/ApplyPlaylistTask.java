package unnamed;

final class ApplyPlaylistTask implements Runnable
{
    private final PlaylistScreen2 owner;
    private final String playlistName;

    ApplyPlaylistTask(PlaylistScreen2 owner, String playlistName)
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
