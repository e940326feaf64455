/*
 * Handles the title and artist form's commands. On the confirm label it starts a LyricsRefetchTask
 * only if the target is still the current song, and otherwise pushes table entry 4. Any command
 * returns the display to the canvas, and the accessors let the task read the target and both
 * fields.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

// 确认提交歌曲信息的监听器
final class TitleArtistFormListener implements CommandListener {
	private final MainCanvas screen;
	private final MusicFile target;
	private final TextField titleField;
	private final TextField artistField;
	
	TitleArtistFormListener(MainCanvas screen, MusicFile target, TextField titleField, TextField artistField) {
		this.screen = screen;
		this.target = target;
		this.titleField = titleField;
		this.artistField = artistField;
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command.getLabel().equals(AppState.labels[17])) {
			// 仅当目标歌曲为当前播放的歌曲时执行
			if (screen.audio.getCurrentSong().equals(target)) {
				(new Thread(new LyricsRefetchTask(this))).start();
			} else {
				AppState.windowStack.pushFromTable(4);
			}
		}
		// Runs for every command, including cancel and unknown labels, so the form always closes.
		KuGouPlayer.display.setCurrent(KuGouPlayer.game);
		screen.setFullScreenMode(true);
	}

	static MusicFile getTarget(TitleArtistFormListener listener) {
		return listener.target;
	}

	static TextField getTitleField(TitleArtistFormListener listener) {
		return listener.titleField;
	}

	static TextField getArtistField(TitleArtistFormListener listener) {
		return listener.artistField;
	}
}
