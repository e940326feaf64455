package unnamed;

import java.util.Hashtable;
import java.util.Vector;

final class LoadBestListTask implements Runnable
{
    private final PlaylistScreen2 owner;

    LoadBestListTask(PlaylistScreen2 owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        if (AppState.scanPath != null)
        {
            PlaylistScreen2.libraryOf(owner).foundCount = 0;
            if (PlaylistScreen2.libraryOf(owner).scanDirectory(AppState.scanPath) <= 0)
            {
                AppState.alertHost.showDialog(new ScrollText("\u63d0\u793a", "\u8be5\u76ee\u5f55\u627e\u4e0d\u5230\u6b4c\u66f2\uff0c\u8bf7\u5c1d\u8bd5\u6dfb\u52a0\u5176\u4ed6\u76ee\u5f55", "\u786e\u5b9a", null, 26));
                return;
            }
            PlaylistManager mypl = PlaylistScreen2.libraryOf(owner);
            Hashtable hashtable = mypl.playlists;
            Hashtable hashtable1 = hashtable;
            Vector vector = (Vector)hashtable1.get((new StringBuffer()).append(AppState.rootPath).append("DDong/mybestlist/").append(AppState.listName).toString());
            PlaylistScreen2.fillListFor(owner, vector, PlaylistScreen2.mainListOf(owner));
            PlaylistScreen2.addBackEntryFor(owner);
            PlaylistManager c = PlaylistScreen2.libraryOf(owner);
            c.savePlaylist((new StringBuffer()).append(AppState.rootPath).append("DDong/mybestlist/").append(AppState.listName).toString());
        }
    }
}
