/*
 * Handles the confirm and cancel commands of a playlist rename field. On confirm it validates the
 * new name and rejects one whose base name already matches a key in the audio playlists table.
 * Otherwise it shows the loading state and starts a PlaylistRenameTask on a new thread. Every path
 * hands the display back to the game canvas in full-screen mode, and the static accessors let that
 * task read the screen and old path.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

// 播放列表重命名监听器
final class PlaylistRenameListener implements ItemCommandListener {
	private final MainCanvas screen;
	private final TextField nameField;
	private final String originalName;
	private final String folderPath;
	
	PlaylistRenameListener(MainCanvas screen, TextField nameField, String originalName, String folderPath) {
		this.screen = screen;
		this.nameField = nameField;
		this.originalName = originalName;
		this.folderPath = folderPath;
	}
	
	public final void commandAction(Command command, Item item) {
		if (command.getLabel().equals(AppState.labels[17])) {
			String newName = nameField.getString();
			// 若修改后的名称与原名称相同，直接返回
			if (!originalName.equals(newName)) {
				boolean isValidName = false;
				// The name must pass the MediaUtils check and be non-empty. Failing either leaves
				// isValidName false and shows the error box below.
				if (MediaUtils.isValidFileName(newName) && newName.length() > 0) {
					isValidName = true;
					boolean nameExists = false;
					Hashtable playlists = screen.audio.playlists;
					Enumeration enumKeys = playlists.keys();
					// 遍历所有播放列表名称，检查是否已存在同名播放列表
					while (enumKeys.hasMoreElements()) {
						// Keys are playlist paths, so only their base names are compared. A match
						// stops the scan.
						String existingName = MediaUtils.getBaseName((String) enumKeys.nextElement());
						if (existingName.equals(newName)) {
							nameExists = true;
							break;
						}
					}
					KuGouPlayer.display.setCurrent(KuGouPlayer.game);
					screen.setFullScreenMode(true);
					if (nameExists) {
						// 若存在同名播放列表，显示错误信息
						AppState.windowStack.pushFromTable(3);
					} else {
						// 重命名播放列表
						String newPlaylistPath = (new StringBuffer()).append(MediaUtils.getParentPath(folderPath)).append(newName).append(".m3u").toString();
						// The new file sits beside the old one: the parent path of folderPath,
						// then the new name and .m3u. The loading state is painted synchronously
						// before the thread starts, and the task resets it to 0.
						AppState.loadingState = 3;
						screen.repaint();
						screen.serviceRepaints();
						// 创建新线程执行重命名操作
						(new Thread(new PlaylistRenameTask(this, newName, newPlaylistPath))).start();
					}
				}
				if (!isValidName) {
					// 若输入的新名称无效，显示错误信息
					AppState.windowStack.push(new ScrollText(AppState.labels[54], (new StringBuffer()).append(newName).append("\n").append(AppState.labels[55]).toString(), AppState.labels[17], null, ThemeResources.messageBoxValues[0]));
					KuGouPlayer.display.setCurrent(KuGouPlayer.game);
					screen.setFullScreenMode(true);
				}
			} else {
				KuGouPlayer.display.setCurrent(KuGouPlayer.game);
				screen.setFullScreenMode(true);
			}
		} else if (command.getLabel().equals(AppState.labels[53])) {
			KuGouPlayer.display.setCurrent(KuGouPlayer.game);
			screen.setFullScreenMode(true);
		}
	}

	static String getFolderPath(PlaylistRenameListener listener) {
		return listener.folderPath;
	}

	static MainCanvas getScreen(PlaylistRenameListener listener) {
		return listener.screen;
	}
}
