package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

// 确认提交歌曲信息的监听器
final class CreateConfirmListener implements CommandListener {
	private final MainCanvas screen;
	private final MusicFile target;
	private final TextField nameField;
	private final TextField folderField;
	
	CreateConfirmListener(MainCanvas screen, MusicFile target, TextField nameField, TextField folderField) {
		this.screen = screen;
		this.target = target;
		this.nameField = nameField;
		this.folderField = folderField;
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command.getLabel().equals(AppState.labels[17])) {
			// 仅当目标歌曲为当前播放的歌曲时执行
			if (screen.audio.getCurrentSong().equals(target)) {
				(new Thread(new CreateNewTask(this))).start();
			} else {
				AppState.windowStack.pushFromTable(4);
			}
		}
		KuGouPlayer.display.setCurrent(KuGouPlayer.game);
		screen.setFullScreenMode(true);
	}

	static MusicFile getTarget(CreateConfirmListener listener) {
		return listener.target;
	}

	static TextField getNameField(CreateConfirmListener listener) {
		return listener.nameField;
	}

	static TextField getFolderField(CreateConfirmListener listener) {
		return listener.folderField;
	}
}
