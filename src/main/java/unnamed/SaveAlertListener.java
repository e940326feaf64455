/*
 * Handles the save and back commands of the song info form. Saving writes the edited copy through
 * owner.editor. On success it clears the original song's matched title and singer and copies the
 * edited title and artist into its search fields. Either outcome is reported in an info Alert.
 * Both commands resume playback if the owner was playing, return to the full-screen game canvas
 * and set displayReady and canNavigate.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import kg.KuGouPlayer;

final class SaveAlertListener implements CommandListener
{
    private final LibraryScreen owner;
    private final MusicFile edited;
    private final MusicFile song;

    SaveAlertListener(LibraryScreen owner, MusicFile edited, MusicFile song)
    {
        this.owner = owner;
        this.edited = edited;
        this.song = song;
    }

        public final void commandAction(Command c, Displayable d)
    {
        // Commands are compared by identity with the static SongInfoForm commands, so any other
        // command does nothing.
        if (c == SongInfoForm.saveCommand)
        {
            Alert alert;
            if (owner.editor.saveSong(edited))
            {
                song.setMatchedTitle(null);
                song.setMatchedSinger(null);
                song.searchTitle = edited.getTitle();
                song.searchArtist = edited.getArtist();
                alert = new Alert("\u63d0\u793a", "\u4fdd\u5b58\u6210\u529f!", null, AlertType.INFO);
            }
            else
                alert = new Alert("\u63d0\u793a", "\u64cd\u4f5c\u5931\u8d25", null, AlertType.INFO);
            if (owner.wasPlaying)
                owner.library.resume();
            KuGouPlayer.display.setCurrent(alert, KuGouPlayer.game);
            KuGouPlayer.game.setFullScreenMode(true);
            AppState.displayReady = true;
            AppState.canNavigate = true;
        } else
        if (c == SongInfoForm.backCommand)
        {
            if (owner.wasPlaying)
                owner.library.resume();
            KuGouPlayer.display.setCurrent(KuGouPlayer.game);
            KuGouPlayer.game.setFullScreenMode(true);
            AppState.displayReady = true;
            AppState.canNavigate = true;
        }
    }
}
