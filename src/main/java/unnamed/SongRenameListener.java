/*
 * Handles the confirm and cancel commands of a song rename form. Confirm checks the new name for
 * forbidden characters, emptiness and a clash with another song in the same folder. If the song is
 * the current one, it records the index, position and play state and releases the player, then
 * starts a SongRenameTask thread. Every branch returns the display to the game canvas in
 * full-screen mode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

// 监听歌曲重命名操作
final class SongRenameListener implements CommandListener {
	private final MusicFile song;
	private final MainCanvas screen;
	private final TextField nameField;
	
	SongRenameListener(MainCanvas screen, TextField nameField, MusicFile song) {
		this.screen = screen;
		this.nameField = nameField;
		this.song = song;
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command.getLabel().equals(AppState.labels[17])) {
			// 点击确定将执行重命名操作，获取新的文件名
			String newName = nameField.getString();
			if (!song.getName().equals(newName)) {
				// 检查新文件名是否包含非法字符
				boolean isValidName = true;
				// A name containing any of these characters is refused; e.g. "a:b" fails while
				// "a-b" passes.
				char invalidChars[] = {
					'\\', '/', ':', '*', '?', 
					'"', '<', '>', '|'
				};
				for (int i = 0; i < invalidChars.length; i++)
					if (newName.indexOf(invalidChars[i]) != -1) {
						isValidName = false;
						break;
					}
				
				if (isValidName && newName.length() > 0) {
					// 检查文件名是否已存在于同一目录中
					boolean nameExists = false;
					Vector songs;
					// Clashes are checked only among songs with the same parent path. A null list
					// means no clash is found.
					if ((songs = screen.audio.getAlbumSongs(MediaUtils.getParentPath(song.getPath()))) != null) {
						for (int i = 0, count = songs.size(); i < count; i++) {
							if (((MusicFile) songs.elementAt(i))
									.getName().equals(newName)) {
								nameExists = true;
								break;
							}
						}
					}
					KuGouPlayer.display.setCurrent(KuGouPlayer.game);
					screen.setFullScreenMode(true);
					if (nameExists) {
						AppState.windowStack.pushFromTable(3);
					} else {
						AppState.loadingState = 3;
						screen.repaint();
						screen.serviceRepaints();
						// Playback details are captured before the player is released, so
						// SongRenameTask can replay from the same index and position, paused if it
						// was paused. They are read even when another song is current, but are
						// only used when isCurrentSong is true.
						MusicFile current = screen.audio.getCurrentSong();
						boolean isCurrentSong = false;
						if (current != null && song.equals(current)) {
							isCurrentSong = true;
						}
						int index = screen.audio.getCurrentIndex();
						long position = screen.audio.getMediaTime();
						boolean isPlaying = 
								screen.audio.isPlaying();
						if (isCurrentSong) {
							// 释放当前歌曲的播放器
							screen.audio.releasePlayer();
						}
						// 创建新线程执行歌曲更新
						SongRenameTask sit = new SongRenameTask(
								this, 
								newName, 
								isCurrentSong, 
								index, position, isPlaying);
						(new Thread(sit)).start();
					}
				} else {
					// An empty name or one with forbidden characters shows an error box quoting
					// the entered name.
					AppState.windowStack.push(
							new ScrollText(
									AppState.labels[54], 
									(new StringBuffer())
										.append(newName)
										.append("\n")
										.append(AppState.labels[55])
										.toString(), 
									AppState.labels[17], 
									null, 
									ThemeResources
										.messageBoxValues[0]));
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

	static MusicFile getSong(SongRenameListener listener) {
		return listener.song;
	}

	static MainCanvas getScreen(SongRenameListener listener) {
		return listener.screen;
	}
}
