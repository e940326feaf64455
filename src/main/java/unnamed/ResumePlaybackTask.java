package unnamed;

final class ResumePlaybackTask implements Runnable
{
    private final LibraryScreen owner;

    ResumePlaybackTask(LibraryScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.library.reload();
        owner.stackDepth = 1;
        owner.refresh();
        AppState.searchActive = true;
    }
}
