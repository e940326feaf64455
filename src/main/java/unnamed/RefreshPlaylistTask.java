package unnamed;

final class RefreshPlaylistTask implements Runnable
{
    private final PlaylistScreen2 owner;

    RefreshPlaylistTask(PlaylistScreen2 owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        if (AppState.scanPath != null)
        {
            AppState.stateA = AppState.pendingA;
            AppState.stateB = AppState.pendingB;
            if (PlaylistScreen2.overlayOf(owner).getCaption().equals(AppState.strings[3]))
            {
                AppState.listTabA.reset();
                AppState.listTabB.reset();
                AppState.listTabA.setActive(false);
                AppState.listTabB.setActive(true);
                PlaylistScreen2.libraryOf(owner).rescanPath(AppState.scanPath, 0);
            } else
            {
                PlaylistScreen2.libraryOf(owner).rescanPath(AppState.scanPath, 1);
            }
            PlaylistScreen2.resetStackDepth(owner, 1);
            owner.refresh();
        }
        AppState.pageReady = true;
    }
}
