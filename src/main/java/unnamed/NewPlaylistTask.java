/*
 * Background job run after a playlist is created: it adds the listener's song to the new playlist
 * when one is set, saves that playlist, then calls savePlaylist(null), refreshes the library
 * screen, and clears the loading state so the canvas redraws.
 */
package unnamed;

// 新建播放列表后保存并刷新列表的线程任务
final class NewPlaylistTask implements Runnable {
	private final NewPlaylistListener owner;
	private final String playlistName;
	private final String playlistPath;

	NewPlaylistTask(NewPlaylistListener owner, String playlistName, String playlistPath) {
		this.owner = owner;
		this.playlistName = playlistName;
		this.playlistPath = playlistPath;
	}

	public final void run() {
		if (NewPlaylistListener.getSong(owner) != null)
			// 将歌曲加入播放列表
			NewPlaylistListener.getScreen(owner).audio.addToPlaylist(NewPlaylistListener.getSong(owner), playlistPath);		
		// 保存播放列表
		NewPlaylistListener.getScreen(owner).audio.savePlaylist(playlistPath);
		NewPlaylistListener.getScreen(owner).audio.savePlaylist(null);
		// 刷新列表
		NewPlaylistListener.getScreen(owner).libraryScreen.refresh();
		// 清除加载状态
		AppState.loadingState = 0;
		AppState.needsRedraw = true;
	}
}
