package unnamed;

// 重命名播放列表后保存并刷新列表的线程任务
final class NewPlaylistTask implements Runnable {
	private final NewPlaylistListener owner;
	private final String songName;
	private final String targetName;

	NewPlaylistTask(NewPlaylistListener owner, String songName, String targetName) {
		this.owner = owner;
		this.songName = songName;
		this.targetName = targetName;
	}

	public final void run() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append(songName).append(AppState.labels[45]);
		Object obj = null;
		String s = stringbuffer.toString();
		if (NewPlaylistListener.getSong(owner) != null)
			// 重命名播放列表
			NewPlaylistListener.getScreen(owner).audio.addToPlaylist(NewPlaylistListener.getSong(owner), targetName);		
		// 保存播放列表
		NewPlaylistListener.getScreen(owner).audio.savePlaylist(targetName);
		NewPlaylistListener.getScreen(owner).audio.savePlaylist(((String) (obj)));
		// 刷新列表
		NewPlaylistListener.getScreen(owner).settingsScreen.refresh();
		// 清除加载状态
		AppState.loadingState = 0;
		AppState.needsRedraw = true;
	}
}
