/*
 * Handles the commands on the playlist name field. On the create command it checks the typed name,
 * refuses a name already used by a library playlist, creates a .m3u file under rootPath +
 * "DDong/ddongplaylist/", adds every checked row of the owner's selectedList and saves it on an
 * AddPlaylistTask thread. Both handled commands return the display to the full-screen game canvas.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

final class PlaylistNameListener implements ItemCommandListener
{
    private final LibraryScreen owner;
    private final TextField nameField;

    PlaylistNameListener(LibraryScreen owner, TextField nameField)
    {
        this.owner = owner;
        this.nameField = nameField;
    }

        public final void commandAction(Command c, Item item)
    {
        // Commands are told apart by label text: AppState.labels[17] starts the creation, and
        // labels[53] only returns to the canvas.
        if (c.getLabel().equals(AppState.labels[17]))
        {
            String name = nameField.getString();
            // An invalid file name, an empty name or either of two fixed strings pushes a message
            // window that includes the name, then returns without creating anything.
            if (!MediaUtils.isValidFileName(name) || name.length() <= 0 || name.equals("\u041d\u043e\u0432\u044b\u0439 \u043f\u043b\u0435\u0439\u043b\u0438\u0441\u0442") || name.equals("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043f\u043b\u0435\u0439\u043b\u0438\u0441\u0442"))
            {
                AppState.windowStack.push(new ScrollText(AppState.labels[54], (new StringBuffer()).append(name).append("\n").append(AppState.labels[55]).toString(), AppState.labels[17], null, ThemeResources.messageBoxValues[0]));
                KuGouPlayer.display.setCurrent(KuGouPlayer.game);
                KuGouPlayer.game.setFullScreenMode(true);
                return;
            }
            boolean exists = false;
            Enumeration enumeration = owner.library.playlists.keys();
            // Look for an existing playlist with the same name
            do
            {
                if (!enumeration.hasMoreElements())
                {
                    break;
                }
                // Playlist keys are paths; each one is reduced to its base name before the
                // comparison, and the loop stops at the first match.
                String existing = MediaUtils.getBaseName((String)enumeration.nextElement());
                if (existing == null || !existing.equals(name))
                {
                    continue;
                }
                exists = true;
                break;
            } while (true);
            KuGouPlayer.display.setCurrent(KuGouPlayer.game);
            KuGouPlayer.game.setFullScreenMode(true);
            if (exists)
            {
                AppState.windowStack.pushFromTable(3);
                return;
            }
            // Example: the name mix gives rootPath + "DDong/ddongplaylist/mix.m3u".
            String path = (new StringBuffer()).append(AppState.rootPath).append("DDong/ddongplaylist/").append(name).append(".m3u").toString();
            owner.library.createPlaylist(path);
            int count = owner.selectedList.getCount();
            // Rows are visited from the last index down to 0, and only checked ones are added,
            // through itemOf(i).
            for (int i = count - 1; i >= 0; i--)
            {
                if (owner.selectedList.getEntry(i).isChecked())
                    owner.library.addToPlaylist(owner.itemOf(i), path);
            }

            (new Thread(new AddPlaylistTask(this, path))).start();
        } else
        if (c.getLabel().equals(AppState.labels[53]))
        {
            KuGouPlayer.display.setCurrent(KuGouPlayer.game);
            KuGouPlayer.game.setFullScreenMode(true);
        }
    }

/**
 * Static accessor that AddPlaylistTask uses to reach the private owner.
 */
static LibraryScreen getOwner(PlaylistNameListener p)
{
    return p.owner;
}
}
