/*
 * Worker that renames a playlist off the UI thread. It reads the old playlist's songs first,
 * renames it, and re-adds each song under the new path. It then updates the queue name if that
 * playlist is queued, saves, and refreshes the library.
 */
package unnamed;

import java.util.Vector;

// 执行播放列表重命名的线程任务
final class PlaylistRenameTask implements Runnable {
	private final PlaylistRenameListener owner;
	private final String newPath;
	private final String newName;
	
	PlaylistRenameTask(PlaylistRenameListener owner, String newName, String newPath) {
		this.owner = owner;
		this.newName = newName;
		this.newPath = newPath;
	}
	
	public final void run() {
		// 获取原播放列表中的歌曲
		Vector vector = PlaylistRenameListener.getScreen(owner).audio.getPlaylist(PlaylistRenameListener.getFolderPath(owner));
		// Songs are captured before renamePlaylist runs. If it returns false nothing is copied or
		// saved, yet the loading state below is still cleared.
		if (PlaylistRenameListener.getScreen(owner).audio.renamePlaylist(PlaylistRenameListener.getFolderPath(owner), newName)) {
			for (int i = 0; i < vector.size(); i++)
				// 将歌曲添加到新的播放列表中
				PlaylistRenameListener.getScreen(owner).audio.addToPlaylist((MusicFile) vector.elementAt(i), newPath);
			// 若重命名的是当前播放列表，则更新当前播放列表路径
			if (AppState.queueName.equals(PlaylistRenameListener.getFolderPath(owner)) && AppState.queueType == 3)
				AppState.queueName = newPath;
			// 保存播放列表
			PlaylistRenameListener.getScreen(owner).audio.savePlaylist(newPath);
			PlaylistRenameListener.getScreen(owner).audio.savePlaylist(null);
			PlaylistRenameListener.getScreen(owner).libraryScreen.refresh();
		}
		AppState.loadingState = 0;
		AppState.needsRedraw = true;
	}
}
