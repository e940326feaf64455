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
        (new StringBuffer()).append(AppState.strings[12]).append(playlistName).append("...").toString();
        PlaylistScreen2.libraryOf(owner).deletePlaylist(playlistName);
        PlaylistScreen2.mainListOf(owner).removeItem(PlaylistScreen2.mainListOf(owner).getSelectedIndex());
        PlaylistScreen2.libraryOf(owner).savePlaylist(null);
        AppState.statusCode = 0;
    }
}
