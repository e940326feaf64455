/*
 * Worker that renames a song's file. On success it saves the audio state and refreshes the library
 * while keeping the cursor on the same row; on failure it pushes an error message.
 */
package unnamed;

import kg.KuGouPlayer;

// 执行歌曲重命名的线程任务，完成后恢复原来的播放状态
final class SongRenameTask implements Runnable {
	private final String newName;
	private final boolean wasCurrent;
	private final int index;
	private final long position;
	private final boolean wasPlaying;
	private final SongRenameListener owner;
	
	SongRenameTask(SongRenameListener owner, String newName, boolean wasCurrent, int index, long position, boolean isPlaying) {
		this.owner = owner;
		this.newName = newName;
		this.wasCurrent = wasCurrent;
		this.index = index;
		this.position = position;
		this.wasPlaying = isPlaying;
	}
	
	public final void run() {
		// 重命名歌曲；成功则刷新列表并保持选中项，失败则显示错误消息
		if (SongRenameListener.getSong(owner).rename(newName)) {
			SongRenameListener.getScreen(owner).audio.saveState();
			// The focused index is read before refresh and reapplied after it.
			int focusedItem = SongRenameListener.getScreen(owner).libraryScreen.getContentBox().getIndex();
			SongRenameListener.getScreen(owner).libraryScreen.refresh();
			SongRenameListener.getScreen(owner).libraryScreen.setCursor(focusedItem);
		} else {
			// 提示重命名失败
			AppState.windowStack.pushFromTable(20);
		}
		
		// 清除加载状态
		AppState.loadingState = 0;
		AppState.needsRedraw = true;
		// 恢复被重命名歌曲的播放
		if (wasCurrent) {
			if (SongRenameListener.getScreen(owner).audio.playIndex(index) == 1) {
				SongRenameListener.getScreen(owner).audio.seekTo(position);
				if (!wasPlaying)
					KuGouPlayer.startPaused = true;
				SongRenameListener.getScreen(owner).audio.resume();
			}
		}
	}
}
