package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.Chensj;

import kg.KuGouPlayer;

final class PlaylistNameListener implements ItemCommandListener
{
    private final PlaylistScreen2 owner;
    private final TextField nameField;

    PlaylistNameListener(PlaylistScreen2 owner, TextField nameField)
    {
        this.owner = owner;
        this.nameField = nameField;
    }

        public final void commandAction(Command c, Item item)
    {
        if (c.getLabel().equals(AppState.labels[17]))
        {
            String s = nameField.getString();
            if (!MediaUtils.isValidFileName(s) || s.length() <= 0 || s.equals("\u041d\u043e\u0432\u044b\u0439 \u043f\u043b\u0435\u0439\u043b\u0438\u0441\u0442") || s.equals("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043f\u043b\u0435\u0439\u043b\u0438\u0441\u0442"))
            {
                AppState.windowStack.push(new ScrollText(AppState.labels[54], (new StringBuffer()).append(s).append("\n").append(AppState.labels[55]).toString(), AppState.labels[17], null, ThemeResources.messageBoxValues[0]));
                KuGouPlayer.display2.setCurrent(KuGouPlayer.game);
                ((Chensj)KuGouPlayer.game).setFullScreenMode(true);
                return;
            }
            boolean flag = false;
            PlaylistManager mypl = owner.library;
            Hashtable hashtable = mypl.playlists;
            Hashtable hashtable1 = hashtable;
            Enumeration enumeration = hashtable1.keys();
            // Look for an existing playlist with the same name
            do
            {
                if (!enumeration.hasMoreElements())
                {
                    break;
                }
                String s1 = MediaUtils.getBaseName((String)enumeration.nextElement());
                if (s1 == null || !s1.equals(s))
                {
                    continue;
                }
                flag = true;
                break;
            } while (true);
            KuGouPlayer.display2.setCurrent(KuGouPlayer.game);
            ((Chensj)KuGouPlayer.game).setFullScreenMode(true);
            if (flag)
            {
                AppState.windowStack.pushFromTable(3);
                return;
            }
            String s2 = (new StringBuffer()).append(AppState.rootPath).append("DDong/ddongplaylist/").append(s).append(".m3u").toString();
            owner.library.createPlaylist(s2);
            int i2 = owner.selectedList.getCount();
            for (int i = i2 - 1; i >= 0; i--)
            {
                if (owner.selectedList.getEntry(i).isChecked())
                    owner.library.addToPlaylist(owner.itemOf(i), s2);
            }

            (new Thread(new AddPlaylistTask(this, s2))).start();
        } else
        if (c.getLabel().equals(AppState.labels[53]))
        {
            KuGouPlayer.display2.setCurrent(KuGouPlayer.game);
            ((Chensj)KuGouPlayer.game).setFullScreenMode(true);
        }
    }

static PlaylistScreen2 getOwner(PlaylistNameListener p)
{
    return p.owner;
}
}
