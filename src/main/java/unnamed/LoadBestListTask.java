/*
 * When AppState.scanPath is set, scans that path into the favourites and, if anything was found,
 * fills the owner's main list from the playlist keyed by rootPath + "DDong/mybestlist/" +
 * bestListName, adds a back entry and saves that same playlist.
 */
package unnamed;

import java.util.Vector;

final class LoadBestListTask implements Runnable
{
    private final LibraryScreen owner;

    LoadBestListTask(LibraryScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        if (AppState.scanPath != null)
        {
            // foundCount is reset before the scan. A result of zero or less pushes a message
            // window and returns, leaving the main list untouched.
            owner.library.foundCount = 0;
            if (owner.library.scanIntoFavourites(AppState.scanPath) <= 0)
            {
                AppState.windowStack.push(new ScrollText("\u63d0\u793a", "\u8be5\u76ee\u5f55\u627e\u4e0d\u5230\u6b4c\u66f2\uff0c\u8bf7\u5c1d\u8bd5\u6dfb\u52a0\u5176\u4ed6\u76ee\u5f55", "\u786e\u5b9a", null, 26));
                return;
            }
            Vector vector = (Vector)owner.library.playlists.get((new StringBuffer()).append(AppState.rootPath).append("DDong/mybestlist/").append(AppState.bestListName).toString());
            LibraryScreen.fillTrackList(vector, owner.mainList);
            owner.addBackEntry();
            owner.library.savePlaylist((new StringBuffer()).append(AppState.rootPath).append("DDong/mybestlist/").append(AppState.bestListName).toString());
        }
    }
}
