package unnamed;

// 用输入框内容构造歌曲信息并提交的线程任务
final class CreateNewTask implements Runnable {
	private final CreateConfirmListener owner;
	
	CreateNewTask(CreateConfirmListener owner) {
		this.owner = owner;
	}
	
	public final void run() {
		AppState.theme.reset();
		MusicFile musicfile;
		(musicfile = new MusicFile(CreateConfirmListener.getTarget(owner).getPath())).searchTitle = CreateConfirmListener.getNameField(owner).getString();
		musicfile.searchArtist = CreateConfirmListener.getFolderField(owner).getString();
		AppState.theme.load(musicfile, CreateConfirmListener.getTarget(owner).getDuration(), AppState.lyricFormat, 3);
	}
}
