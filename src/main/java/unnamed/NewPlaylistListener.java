/*
 * Handles the commands of the text field where a new playlist name is typed. The labels[17]
 * command rejects, with a ScrollText, a name that fails MediaUtils.isValidFileName, is empty or
 * equals one of two fixed strings. It also rejects a name that matches the base name of any key in
 * screen.audio.playlists. An accepted name becomes rootPath + 'DDong/ddongplaylist/' + name +
 * '.m3u', is registered with createPlaylist and handed to a NewPlaylistTask thread. Each handled
 * command switches the display back to KuGouPlayer.game in full-screen mode.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

final class NewPlaylistListener implements ItemCommandListener {

    private final TextField nameField;
    private final MusicFile song;
    private final MainCanvas screen;

    NewPlaylistListener(
            MainCanvas screen, TextField nameField, MusicFile song) {
        super();
        this.screen = screen;
        this.nameField = nameField;
        this.song = song;
    }

    public final void commandAction(Command command, Item item) {
        if (command.getLabel().equals(AppState.labels[17])) {
            String name = nameField.getString();
            boolean validFileName = MediaUtils.isValidFileName(name);
            // 判断输入的有效性
            if (!validFileName || name.length() <= 0 ||
                    name.equals("Новый плейлист") ||
                    name.equals("Создать плейлист")) {
                AppState.windowStack.push(new ScrollText(AppState.labels[54],
                        new StringBuffer().append(name).append("\n").append(AppState.labels[55]).toString(),
                        AppState.labels[17],
                        null,
                        ThemeResources.messageBoxValues[0]));
                KuGouPlayer.display.setCurrent(KuGouPlayer.game);
                screen.setFullScreenMode(true);
                return;
            }
            boolean exists = false;
            // Names are compared with equals, so names differing only in case count as different
            // playlists.
            Enumeration enumeration = screen.audio.playlists.keys();
            while (enumeration.hasMoreElements()) {
                String path = (String) enumeration.nextElement();
                String playlistName = MediaUtils.getBaseName(path);
                if (playlistName != null && playlistName.equals(name)) {
                    exists = true;
                    break;
                }
            }
            // The display is restored before branching, so the duplicate branch and the create
            // branch both return to the game canvas.
            KuGouPlayer.display.setCurrent(KuGouPlayer.game);
            screen.setFullScreenMode(true);
            if (exists) {
                AppState.windowStack.pushFromTable(3);
                return;
            }
            String path = new StringBuffer()
                    .append(AppState.rootPath)
                    .append("DDong/ddongplaylist/")
                    .append(name)
                    .append(".m3u")
                    .toString();
            screen.audio.createPlaylist(path);
            // Set before the thread starts, so loadState is already 3 when the task runs.
            AppState.loadState = 3;
            new Thread(new NewPlaylistTask(this, name, path)).start();
        } else if (command.getLabel().equals(AppState.labels[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.game);
            screen.setFullScreenMode(true);
            return;
        }
    }

    /**
     * Static accessors that give other classes the song and screen held by a listener.
     */
    static final MusicFile getSong(NewPlaylistListener listener) {
        return listener.song;
    }

    static final MainCanvas getScreen(NewPlaylistListener listener) {
        return listener.screen;
    }

}
